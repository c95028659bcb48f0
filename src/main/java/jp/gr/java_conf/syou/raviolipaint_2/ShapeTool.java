/*
 * Base for drawing tools that turn two points into an Android Path and paint it. Subclasses fill
 * the shared path in createPath, and draw resets that path, maps it through the view matrix and
 * paints it only when createPath returns true. drawShape builds a line, rectangle or ellipse whose
 * form depends on the controller's isLocked and isGridShown flags. By default onTouch accepts the
 * event with an all-zero rect, and onBitmapFill declines.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.HashMap;

public abstract class ShapeTool {
    protected boolean visible = true;
    protected final ToolController constraints;
    // same controller as constraints, under the name the stroke and text tools use
    protected final ToolController controller;
    protected final String label;

    public ShapeTool(ToolController controller, String label) {
        this.constraints = controller;
        this.controller = controller;
        this.label = label;
    }

    abstract void reset();

    public boolean selected = false;

    abstract boolean createPath(Path p);

    protected final Path path = new Path();

    public void draw(Canvas canvas, Matrix matrix,Paint paint) {
        // Reset first so the previous frame's shape does not pile up in the reused path before
        // createPath refills it.
        path.reset();

        if (createPath(path)) {
            path.transform(matrix);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Maps shape 0 to rectangle (drawShape code 2) and 1 to ellipse (code 3); since drawShape
     * resets the path, this replaces its contents, and any other code leaves the path untouched.
     */
    protected final void addShape(Path path, float x1, float y1, float x2, float y2, int shape) {
        switch (shape) {
            case 0 :    // rectangle
                drawShape(path, x1, y1, x2, y2, 2);
                break;
            case 1 :    // ellipse
                drawShape(path, x1, y1, x2, y2, 3);
                break;
            default:
                break;
        }
    }

    abstract void addControls(LinearLayout toolConfig);

    abstract void setActive(boolean decrease);

    abstract void setFilled(boolean decrease);

    protected final void drawShape(Path path, float x1, float y1, float x2, float y2, int shape) {
        path.reset();
        float r;
        float centerX;
        float centerY;
        switch (shape) {
            case 1 :    // line

                if (constraints.isLocked()) {
                    // snap the angle to multiples of 15 degrees
                    double length = Math.sqrt((x1-x2)*(x1 -x2)+(y1-y2)*(y1-y2));
                    // One step is 2π/24, i.e. 15°. A 50° drag gives 50/15 = 3.33, which rounds to
                    // 3, so the end point is moved onto the 45° ray at the same length.
                    double angle2 = Math.PI * 2 / 24.0;
                    double angle = Math.round(Math.atan2(y2-y1,x2-x1) / angle2) * angle2;
                    x2 = x1+(float)(Math.cos(angle)*length);
                    y2 = y1+(float)(Math.sin(angle)*length);
                }
                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                break;

            case 2 :    // rectangle
                // The larger of the two extents sets the square size; for (10,10)→(13,16) it is 6.
                float length = Math.max(Math.abs(x1 - x2),Math.abs(y1 - y2));
                if (constraints.isGridShown() && constraints.isLocked()) {
                    // With both flags on, the first point is the centre and length the half-side:
                    // (10,10)→(13,16) gives 4..16 on both axes.
                    path.addRect(x1-length,y1-length,x1+length,y1+length,Path.Direction.CW);
                } else if (constraints.isGridShown()) {
                    float rx,ry;
                    rx = Math.abs(x1 - x2);
                    ry = Math.abs(y1 - y2);
                    path.addRect(x1-rx,y1-ry,x1+rx,y1+ry,Path.Direction.CW);
                } else if (constraints.isLocked()) {
                    // Locked only: square of side length from the first point toward the second
                    // point's quadrant; when the points share an axis value, signum is 0 and that
                    // side collapses.
                    float x3 = Math.min(x1, x1+length*Math.signum(x2-x1));
                    float x4 = Math.max(x1, x1+length*Math.signum(x2 - x1));
                    float y3 = Math.min(y1, y1+length*Math.signum(y2-y1));
                    float y4 = Math.max(y1, y1+length*Math.signum(y2-y1));
                    path.addRect(x3, y3, x4, y4, Path.Direction.CW);
                } else {
                    path.addRect(Math.min(x1, x2), Math.min(y1, y2), Math
                            .max(x1, x2), Math.max(y1, y2),
                            Path.Direction.CW);
                }
                break;
            case 3 :    // circle / ellipse
                r = (float) Math.abs(Math
                        .sqrt(((x1 - x2) * (x1 - x2))
                                + ((y1 - y2) * (y1 - y2))));
                // r is the distance between the points, used as a radius when both flags are on.
                if (constraints.isGridShown() && constraints.isLocked()) {
                    path.addCircle(x1, y1, r, Path.Direction.CW);
                } else if (constraints.isGridShown()) {
                    float rx,ry;
                    rx = Math.abs(x1 - x2);
                    ry = Math.abs(y1 - y2);
                    path.addOval(new RectF(x1-rx,y1-ry,x1 + rx, y1 + ry),
                            Path.Direction.CW);
                } else if (constraints.isLocked()) {
                    // The centre is offset by the radius along each axis, so the circle touches
                    // the horizontal and vertical lines through the first point; r = 10 gives
                    // radius 3.536.
                    centerX = x1 + 0.3536f * r*Math.signum(x2-x1);
                    centerY = y1 + 0.3536f * r*Math.signum(y2-y1);
                    path.addCircle(centerX, centerY , 0.3536f * r,
                            Path.Direction.CW);
                } else {
                    // Ellipse inscribed in the box spanned by the two points.
                    path.addOval(new RectF(Math.min(x1, x2), Math.min(y1, y2),
                            Math.max(x1, x2), Math.max(y1, y2)),
                            Path.Direction.CW);
                }
                break;
        }
    }

    abstract HashMap<String, String> getParams();

    public boolean onTouch(MotionEvent event, Bitmap bitmap, int[] rect) {
        // 適用しない場合→return false
        rect[0] = 0;
        rect[1] = 0;
        rect[2] = 0;
        rect[3] = 0;
        return true;
    }

    public boolean onBitmapFill(Path path, int taperIn, int taperOut, Bitmap bitmap, int[] rect) {
        // Bitmap fill is not applied unless a subclass overrides this.
        return false;
    }
}
