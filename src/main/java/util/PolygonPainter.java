package util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.util.Arrays;
import java.util.LinkedList;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;

/**
 * Paints a polygon or a rectangle through a repeating grid of brush shapes, with coverage-based
 * edge smoothing and one of three blend modes.
 */
public class PolygonPainter
{
    public static void fillPolygon(Bitmap bmp, LinkedList<PointF> pts, int size,
                                   double angle, double from, double to,
                                   int shape, int color, int opacity,
                                   int[] region, int antiAlias, int mode)
    {
        // The point list is copied and then cleared, so the caller's list is always empty
        // afterwards, even when nothing is drawn.
        PointF[] polypoints = pts.toArray(new PointF[pts.size()]);
        pts.clear();
        int numpoints = polypoints.length;
        // Fewer than three points enclose no area, so nothing is drawn and region is left
        // untouched.
        if (numpoints >= 3)
        {
            renderPolygon(bmp, polypoints, numpoints, size, angle, from, to, shape, color, opacity, region, antiAlias, mode);
        }
    }

    private static void renderPolygon(Bitmap bmp, PointF[] points, int numpoints, int size,
                                      double angle, double from, double to,
                                      int shape, int color, int opacity,
                                      int[] region, int antiAlias, int mode)
    {
        int coverageStart = 0;
        // A closed polygon has as many edges as vertices, so a scanline crosses it at most
        // numpoints times.
        Crossing[] crossings = new Crossing[numpoints];
        for (int i = 0; i < numpoints; i++) crossings[i] = new Crossing();
        // Find the smallest rectangular area that contains the polygon.
        // We draw the polygon only in this area to make this algorithm run as fast as possible.
        int xmax = (int) points[0].x;
        int xmin = (int) points[0].x;
        int ymax = (int) points[0].y;
        int ymin = (int) points[0].y;

        for (int i = 1; i < numpoints; i++)
        {
            if (points[i].x < xmin) {xmin = (int) points[i].x;}
            if (points[i].x > xmax) {xmax = (int) points[i].x;}
            ymin = ((points[i].y < ymin)? (int) points[i].y : ymin);
            ymax = ((points[i].y > ymax)? (int) points[i].y : ymax);
        }

        // Widening by one pixel on each side keeps the crossing pixel and the partial pixel after
        // it inside the coverage array.
        xmin -= 1; // padding to prevent range errors
        xmax += 1;
        int width = xmax - xmin + 1;
        int[] coverage = new int[width]; // accumulated coverage of each pixel in the current row

        antiAlias = AppUtils.clampInt(antiAlias, 1, 5); // how many samples per axis to use for anti-aliasing
        // Example: antiAlias 3 gives 9 samples, each worth 1/9 of full strength.
        double unit = 1.0 / (antiAlias * antiAlias); // value of each AA sample hit
        double sina = Math.sin(-angle);
        double cosa = Math.cos(-angle);
        // Range of the rotated y coordinate over the corners of the bounding box;
        // the brush size is interpolated between from and to along this range.
        double ytest1 = (xmin * sina) + (ymin * cosa);
        double ytest2 = (xmax * sina) + (ymin * cosa);
        double ytest3 = (xmax * sina) + (ymax * cosa);
        double ytest4 = (xmin * sina) + (ymax * cosa);

        double ytestmin = Math.min(Math.min(Math.min(ytest1, ytest2), ytest3), ytest4);
        double ytestmax = Math.max(Math.max(Math.max(ytest1, ytest2), ytest3), ytest4);
        double ytestmag = 1.0 / (ytestmax - ytestmin);
        // A degenerate bounding box would make ytestmag infinite, so nothing is drawn.
        if (ytestmax - ytestmin <= 0.0) {return;}

        // Prepare variables to speed up process
        opacity = AppUtils.clampInt(opacity, 0, 255);
        int colorR = Color.red(color);
        int colorG = Color.green(color);
        int colorB = Color.blue(color);
        BlendMode blend = createBlend(mode);
        BrushShape shapeObj = createBrush(shape);
        double invSize = 1.0 / size;
        // In the graded branch this is overwritten per pixel; only the constant branch relies on
        // it.
        shapeObj.setSize(from, size);
        double densityDiff = from - to;
        double aaSampleDelta = 1.0 / antiAlias;

        if (to == from)
        {
            // the brush size is constant, so it is set only once before the loop
            for (int y = ymin; y <= ymax; y++)
            {
                Arrays.fill(coverage, 0);
                // Four sub-scanlines at offsets 0, 0.25, 0.5 and 0.75 give vertical edge
                // smoothing; coverage adds up to 4 * 255 per pixel.
                for (int suby = 0; suby < 4; suby++)
                {
                    coverageStart = findCrossings(y + (suby * 0.25), crossings, numpoints, points, numpoints);
                    if (coverageStart != -1) accumulateCoverage(coverage, xmin, crossings, coverageStart);
                }
                for (int x = 0; x < width; x++)
                {
                    // average coverage of the 4 sub-scanlines, scaled to 0..1
                    double a = 0.003921568859368563 * (coverage[x] * 0.25);
                    // Pixels outside the bitmap are skipped because the bounding box may extend
                    // past it.
                    if ((a > 0.0) && ((xmin + x) >= 0) && ((xmin + x) < bmp.getWidth()) && (y >= 0) && (y < bmp.getHeight()))
                    {
                        // Rotate the pixel position into brush grid space; gridxc/gridyc is the center of its grid cell.
                        double xr = ((xmin + x) * cosa) - (y * sina);
                        double yr = ((xmin + x) * sina) + (y * cosa);
                        double gridxc = (size * 0.5) + (Math.floor(xr * invSize) * size);
                        double gridyc = (size * 0.5) + (Math.floor(yr * invSize) * size);
                        int hits = 0;
                        for (int aay = 0; aay < antiAlias; aay++)
                        {
                            for (int aax = 0; aax < antiAlias; aax++)
                            {
                                // Sample offsets are in rotated pixel units from the centre of the
                                // cell, so each cell repeats the same shape.
                                if (shapeObj.contains(xr - gridxc + (aax * aaSampleDelta), yr - gridyc + (aay * aaSampleDelta)))
                                {
                                    hits++;
                                }
                            }
                        }
                        // The result is the blend strength from 0 to 255: edge coverage times
                        // shape hits times opacity.
                        hits = (int) (a * (hits * unit * opacity));
                        bmp.setPixel(xmin + x, y, blend.blend(hits, colorR, colorG, colorB, bmp.getPixel(xmin + x, y)));
                    }
                }
            }
        }
        else
        {
            // the brush size depends on the rotated y position of each grid cell
            for (int y = ymin; y <= ymax; y++)
            {
                Arrays.fill(coverage, 0);
                for (int suby = 0; suby < 4; suby++)
                {
                    coverageStart = findCrossings(y + (suby * 0.25), crossings, numpoints, points, numpoints);
                    if (coverageStart != -1) accumulateCoverage(coverage, xmin, crossings, coverageStart);
                }
                for (int x = 0; x < width; x++)
                {
                    double a = 0.003921568859368563 * (coverage[x] * 0.25);
                    if ((a > 0.0) && ((xmin + x) >= 0) && ((xmin + x) < bmp.getWidth()) && (y >= 0) && (y < bmp.getHeight()))
                    {
                        double xr = ((xmin + x) * cosa) - (y * sina);
                        double yr = ((xmin + x) * sina) + (y * cosa);
                        double gridxc = (Math.floor(xr * invSize) * size) + (size * 0.5);
                        double gridyc = (Math.floor(yr * invSize) * size) + (size * 0.5);
                        // The size goes from "from" at the low end of the rotated y range to "to"
                        // at the high end; cells outside the range are clamped to its ends.
                        shapeObj.setSize(densityDiff * (1.0 - AppUtils.clampDouble((gridyc - ytestmin) * ytestmag, 0.0, 1.0)) + to, size);
                        int hits = 0;
                        for (int aay = 0; aay < antiAlias; aay++)
                        {
                            for (int aax = 0; aax < antiAlias; aax++)
                            {
                                if (shapeObj.contains(xr - gridxc + (aax * aaSampleDelta), yr - gridyc + (aay * aaSampleDelta)))
                                {
                                    hits++;
                                }
                            }
                        }
                        hits = (int) (a * (hits * unit * opacity));
                        bmp.setPixel(xmin + x, y, blend.blend(hits, colorR, colorG, colorB, bmp.getPixel(xmin + x, y)));
                    }
                }
            }
        }

        // Region is written as an exclusive right and bottom edge and is not checked for length,
        // so it must hold at least four ints.
        if (region != null)
        {
            region[0] = xmin;
            region[1] = ymin;
            region[2] = xmax + 1;
            region[3] = ymax + 1;
        }
    }

    /**
     * Returns the number of crossings sorted by x, or -1 when there are none or when they would
     * overflow the array.
     */
    private static int findCrossings(double yValue, Crossing[] crossings, int nvertices, PointF[] points, int n)
    {
        int crossCount = 0;
        // 1. Determine where each edge of the polygon crosses the horizontal line at yValue.
        for (int j = 0; j < n; j++)
        {
            PointF p1 = points[j];
            PointF p2 = points[(j + 1) % n];
            if (p1.y == p2.y) {continue;} // horizontal edge. Not to deal with.
            // The direction is recorded before the swap, so it still shows the original
            // orientation of the edge for the winding count.
            int direction = (p2.y - p1.y > 0)? 1 : -1; // upward or downward
            if (!(p1.y > p2.y)) // swap p1 & p2 so that p1.y > p2.y
            {
                PointF temp = p1;
                p1 = p2;
                p2 = temp;
            }
            // The top end is inclusive and the bottom end exclusive, so a line through a vertex
            // shared by two edges going the same way counts one crossing there.
            if ((yValue < p2.y) || (yValue >= p1.y)) {continue;} // the line isn't between p2.y and p1.y
            if (crossCount >= nvertices)
            {
                // The current drawing code draws closed polygon. In this case, the number of edges is equal to the number of vertices.
                return -1; // prevents array index error if algorithm is wrong.
            }
            // Linear interpolation along the edge. Example: edge (0,0)-(10,10) at y 5 gives x 5.
            crossings[crossCount].crossX = p2.x + (((yValue - p2.y) * (p1.x - p2.x)) / (p1.y - p2.y));
            crossings[crossCount].direction = direction;
            crossCount++;
        }
        if (crossCount == 0) {return -1;}

        // 2. Sort the crossings by X-axis.
        for (int i = 0; i < crossCount - 1; i++)
        {
            int jmin = i;
            for (int j = i + 1; j < crossCount; j++)
            {
                if (crossings[j].crossX < crossings[jmin].crossX) {jmin = j;}
            }
            if (i != jmin)
            {
                Crossing temp = crossings[i];
                crossings[i] = crossings[jmin];
                crossings[jmin] = temp;
            }
        }
        return crossCount;
    }

    /**
     * Adds coverage in 1/255 steps for spans where the winding number is nonzero; a
     * self-overlapping area is counted once per span.
     */
    private static void accumulateCoverage(int[] coverage, int start, Crossing[] crossings, int ncross)
    {
        // 3. Add the coverage (0..255 per pixel) of the spans inside the polygon.
        int winding = 0;
        // Go from left to right; the winding number tells whether the span
        // between two crossings is inside the polygon
        for (int i = 0; i < ncross - 1; i++)
        {
            winding += crossings[i].direction;
            if (winding == 0) {continue;} // still outside the polygon
            double w1 = crossings[i].crossX;
            double w2 = crossings[i + 1].crossX;
            // Rounded down, so a crossing left of x 0 falls in its own pixel; start is lowered by
            // one to keep that pixel in the array.
            int seg1 = (int) Math.floor(w1);
            int seg2 = (int) Math.floor(w2);
            if (seg1 == seg2)
            {
                // both crossings lie in the same pixel
                coverage[seg1 - start] += (int) ((w2 - w1) * 255.0);
            }
            else
            {
                // many pixels are between seg1.x and seg2.x, fill in partial from seg1,
                // and fill-full on all in-between pixels, and set partial value on last pixel
                int pix = seg1;
                // Example: w1 3.25 gives 0.75 of 255, which is 191, for the first pixel.
                coverage[pix - start] += (int) ((1.0 - (w1 - seg1)) * 255.0);
                pix++;
                while (pix < seg2)
                {
                    coverage[pix - start] += 255;
                    pix++;
                }
                coverage[pix - start] += (int) ((w2 - seg2) * 255.0);
            }
        }
    }

    /**
     * Any id other than 1 to 5 falls back to the circle brush.
     */
    private static BrushShape createBrush(int id)
    {
        switch (id)
        {
            case 1:  return new SquareBrush();
            case 2:  return new DiamondBrush();
            case 3:  return new LineBrush();
            case 4:  return new InvertedSquareBrush();
            case 5:  return new RandomBrush();
            default: return new CircleBrush();
        }
    }

    /**
     * Returns false for a missing or recycled bitmap, an empty clamped area or a degenerate angle
     * range. Otherwise it fills and returns true.
     */
    public static boolean fillRotatedRect(Bitmap bmp, int startX, int startY, int endX, int endY,
                                          int size, double angle, double from, double to,
                                          int shape, int color, int opacity,
                                          int[] region, int antiAlias, int mode)
    {
        // fills also angled rectangles
        if ((bmp == null) || bmp.isRecycled()) {return false;}
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        if (startX > endX) {int temp = startX; startX = endX; endX = temp;}
        if (startY > endY) {int temp = startY; startY = endY; endY = temp;} // order so that start <= end
        // The ends are clamped to the bitmap, so the x and y loops below stay in bounds; end is
        // exclusive.
        startX = Math.min(width, Math.max(0, startX)); // correct the xy range within bitmap's size
        endX   = Math.min(width, Math.max(0, endX));
        startY = Math.min(height, Math.max(0, startY));
        endY   = Math.min(height, Math.max(0, endY));
        if ((startX == endX) || (startY == endY)) {return false;}
        // Region is filled before the angle check, so it may be set even when the method returns
        // false.
        if ((region != null) && (region.length >= 4))
        {
            region[0] = startX;
            region[1] = startY;
            region[2] = endX;
            region[3] = endY;
        }

        // Return false if invalid parameter given. Otherwise return true when filled
        antiAlias = AppUtils.clampInt(antiAlias, 1, 5); // how many samples per axis to use for anti-aliasing
        double unit = 1.0 / (antiAlias * antiAlias); // value of each AA sample hit
        double sina = Math.sin(-angle);
        double cosa = Math.cos(-angle);
        double ytest1 = (startX * sina) + (startY * cosa);
        double ytest2 = (endX   * sina) + (startY * cosa);
        double ytest3 = (endX   * sina) + (endY   * cosa);
        double ytest4 = (startX * sina) + (endY   * cosa);

        double ytestmin = Math.min(Math.min(Math.min(ytest1, ytest2), ytest3), ytest4);
        double ytestmax = Math.max(Math.max(Math.max(ytest1, ytest2), ytest3), ytest4);
        double ytestmag = 1.0 / (ytestmax - ytestmin);
        if (ytestmax - ytestmin <= 0.0) {return false;} // silly coordinates make it never fill
        double invSize = 1.0 / size;
        opacity = AppUtils.clampInt(opacity, 0, 255);
        int colorR = Color.red(color);
        int colorG = Color.green(color);
        int colorB = Color.blue(color);
        BlendMode blend = createBlend(mode);
        BrushShape shapeObj = createBrush(shape);
        double aaSampleDelta = 1.0 / antiAlias;

        if (to == from)
        {
            shapeObj.setSize(from, size);
            for (int y = startY; y < endY; y++)
            {
                for (int x = startX; x < endX; x++)
                {
                    double xr = (x * cosa) - (y * sina);
                    double yr = (x * sina) + (y * cosa);
                    double gridxc = (Math.floor(xr * invSize) * size) + (size * 0.5);
                    double gridyc = (Math.floor(yr * invSize) * size) + (size * 0.5);
                    int hits = 0;
                    for (int aay = 0; aay < antiAlias; aay++)
                    {
                        for (int aax = 0; aax < antiAlias; aax++)
                        {
                            if (shapeObj.contains(xr - gridxc + (aax * aaSampleDelta), yr - gridyc + (aay * aaSampleDelta)))
                            {
                                hits++;
                            }
                        }
                    }
                    // There is no edge coverage here because the rectangle edges are axis-aligned
                    // whole pixels.
                    hits = (int) (hits * unit * opacity);
                    bmp.setPixel(x, y, blend.blend(hits, colorR, colorG, colorB, bmp.getPixel(x, y)));
                }
            }
        }
        else
        {
            for (int y = startY; y < endY; y++)
            {
                for (int x = startX; x < endX; x++)
                {
                    double xr = (x * cosa) - (y * sina);
                    double yr = (x * sina) + (y * cosa);
                    double gridxc = (Math.floor(xr * invSize) * size) + (size * 0.5);
                    double gridyc = (Math.floor(yr * invSize) * size) + (size * 0.5);
                    shapeObj.setSize((from - to) * (1.0 - AppUtils.clampDouble((gridyc - ytestmin) * ytestmag, 0.0, 1.0)) + to, size);
                    int hits = 0;
                    for (int aay = 0; aay < antiAlias; aay++)
                    {
                        for (int aax = 0; aax < antiAlias; aax++)
                        {
                            if (shapeObj.contains(xr - gridxc + (aax * aaSampleDelta), yr - gridyc + (aay * aaSampleDelta)))
                            {
                                hits++;
                            }
                        }
                    }
                    hits = (int) (hits * unit * opacity);
                    bmp.setPixel(x, y, blend.blend(hits, colorR, colorG, colorB, bmp.getPixel(x, y)));
                }
            }
        }
        return true;
    }

    /**
     * Mode 1 erases, mode 2 uses NormalBlend, and every other value uses source-over.
     */
    private static BlendMode createBlend(int modeId)
    {
        if (modeId == 2) {return new NormalBlend();}
        return ((modeId == 1)? new EraseBlend() : new SourceOverBlend());
    }
}
