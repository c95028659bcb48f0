/*
 * Runs in-place filters and a bounding-box search on a Bitmap whose pixels are handled as one
 * unsigned byte each, at index y * w + x, so it expects one byte per pixel and rows exactly w
 * bytes long. Each filter copies the pixels out through readPixels, works through a second array
 * of the same size, and writes the result back with writePixels; cropToContent only reads. dilate
 * keeps the darkest value of each plus-shaped neighbourhood, erode keeps the brightest, and blur
 * averages with weights 1-2-1. erode and cropToContent treat 0xff as background. An
 * OutOfMemoryError while copying reaches callers as a checked Exception without a message.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class BitmapFilter {

    /**
     * Wraps the array from position 0, so the bitmap is filled from the array's first byte. Every
     * array passed here has readPixels' length, rowBytes times height.
     */
    private static void writePixels(Bitmap bmp, byte[] pixels) {
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
    }

    /**
     * Returns false for a null or recycled bitmap. Otherwise it sets each pixel to the smallest
     * unsigned value among itself and its four direct neighbours, and a neighbour outside the
     * image is clamped onto the pixel itself. Example, with equal rows above and below: 255, 255,
     * 40, 255 becomes 255, 40, 40, 40.
     */
    public static boolean dilate(Bitmap bmp) throws Exception {
        if (bmp == null || bmp.isRecycled()){
            return false;
        }
        try {
            // Bitmapのピクセルデータを取得
            byte[] img = readPixels(bmp);
            byte[] neighbors = new byte[img.length];

            int w = bmp.getWidth();
            int h = bmp.getHeight();

            // 上辺・下辺
            for (int x = 0; x < w; x++) {
                // The top and bottom rows skip the missing outer neighbour, and Math.min(h - 1, 1)
                // falls back to row 0 when h is 1. The column loop below sets the corners again,
                // from the same neighbours.
                int ofs;
                // 1ピクセル幅を膨張
                // 上辺
                neighbors[x] = img[x];
                ofs = Math.max(0, x - 1);
                // Masking with 0xFF compares bytes as 0..255. As signed bytes, 0xff would be -1
                // and would count as darker than 0x10.
                if ((img[ofs] & 0x000000FF) < (neighbors[x] & 0x000000FF)) {
                    neighbors[x] = img[ofs];
                }
                ofs = Math.min(w - 1, x + 1);
                if ((img[ofs] & 0x000000FF) < (neighbors[x] & 0x000000FF)) {
                    neighbors[x] = img[ofs];
                }
                ofs = Math.min(h - 1, 1) * w + x;
                if ((img[ofs] & 0x000000FF) < (neighbors[x] & 0x000000FF)) {
                    neighbors[x] = img[ofs];
                }
                // 下辺
                neighbors[(h - 1) * w + x] = img[(h - 1) * w + x];
                ofs = Math.max(0, h - 1 - 1) * w + x;
                if ((img[ofs] & 0x000000FF) < (neighbors[(h - 1) * w + x] & 0x000000FF)) {
                    neighbors[(h - 1) * w + x] = img[ofs];
                }
                ofs = (h - 1) * w + Math.max(0, x - 1);
                if ((img[ofs] & 0x000000FF) < (neighbors[(h - 1) * w + x] & 0x000000FF)) {
                    neighbors[(h - 1) * w + x] = img[ofs];
                }
                ofs = (h - 1) * w + Math.min(w - 1, x + 1);
                if ((img[ofs] & 0x000000FF) < (neighbors[(h - 1) * w + x] & 0x000000FF)) {
                    neighbors[(h - 1) * w + x] = img[ofs];
                }
            }
            // When w is 1, w - 1 is 0, so the left and right column steps work on the same pixel
            // and give the same minimum.
            for (int y = 0; y < h; y++) {
                int ofs;
                // 1ピクセル幅を膨張
                // 左辺
                neighbors[y * w] = img[y * w];
                ofs = Math.max(0, y - 1) * w;
                if ((img[ofs] & 0x000000FF) < (neighbors[y * w] & 0x000000FF)) {
                    neighbors[y * w] = img[ofs];
                }
                ofs = y * w + Math.min(w - 1, 1);
                if ((img[ofs] & 0x000000FF) < (neighbors[y * w] & 0x000000FF)) {
                    neighbors[y * w] = img[ofs];
                }
                ofs = Math.min(h - 1, y + 1) * w;
                if ((img[ofs] & 0x000000FF) < (neighbors[y * w] & 0x000000FF)) {
                    neighbors[y * w] = img[ofs];
                }
                // 右辺
                neighbors[y * w + (w - 1)] = img[y * w + (w - 1)];
                ofs = Math.max(0, y - 1) * w + (w - 1);
                if ((img[ofs] & 0x000000FF) < (neighbors[y * w + (w - 1)] & 0x000000FF)) {
                    neighbors[y * w + (w - 1)] = img[ofs];
                }
                ofs = y * w + Math.max(0, (w - 1) - 1);
                if ((img[ofs] & 0x000000FF) < (neighbors[y * w + (w - 1)] & 0x000000FF)) {
                    neighbors[y * w + (w - 1)] = img[ofs];
                }
                ofs = Math.min(h - 1, y + 1) * w + (w - 1);
                if ((img[ofs] & 0x000000FF) < (neighbors[y * w + (w - 1)] & 0x000000FF)) {
                    neighbors[y * w + (w - 1)] = img[ofs];
                }
            }

            // Interior pixels need no clamping. When w or h is below 3 this loop does not run, and
            // the edge loops have already covered every pixel.
            for (int y = 1; y < h - 1; y++) {
                for (int x = 1; x < w - 1; x++) {
                    int ofs;
                    // 1ピクセル幅を膨張
                    neighbors[y * w + x] = img[y * w + x];
                    ofs = (y - 1) * w + x;
                    if ((img[ofs] & 0x000000FF) < (neighbors[y * w + x] & 0x000000FF)) {
                        neighbors[y * w + x] = img[ofs];
                    }
                    ofs = y * w + (x - 1);
                    if ((img[ofs] & 0x000000FF) < (neighbors[y * w + x] & 0x000000FF)) {
                        neighbors[y * w + x] = img[ofs];
                    }
                    ofs = y * w + (x + 1);
                    if ((img[ofs] & 0x000000FF) < (neighbors[y * w + x] & 0x000000FF)) {
                        neighbors[y * w + x] = img[ofs];
                    }
                    ofs = (y + 1) * w + x;
                    if ((img[ofs] & 0x000000FF) < (neighbors[y * w + x] & 0x000000FF)) {
                        neighbors[y * w + x] = img[ofs];
                    }
                }
            }

            // 処理後のピクセルを書き戻す
            writePixels(bmp, neighbors);

            return true;
        } catch (OutOfMemoryError e) {
            throw new Exception();
        }
    }

    /**
     * Sets rect to the smallest end-exclusive box around every byte other than 0xff and returns
     * true. It returns false, with rect unchanged, for null arguments or an all-0xff image, and
     * never writes the bitmap. Example: in a 10-wide image whose only such byte is at index 23,
     * top = bottom = 23 / 10 = 2 and left = right = 3, so rect becomes (3, 2, 4, 3).
     */
    public static boolean cropToContent(Bitmap bmp, Rect rect) throws Exception {
        if (bmp == null || rect == null){
            return false;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        try {
            // Bitmapのピクセルデータを取得
            byte[] img = readPixels(bmp);

            // 左上隅を原点にして，全ピクセルを走査して画素値が0xff以外のピクセルを含む最小の矩形を求める
            int top = -1;
            int bottom = -1;
            int left = -1;
            int right = -1;

            // 上下
            for (int i = 0; i < w * h; i++) {
                if (img[i] != (byte) 0xff) {
                    top = i / w;
                    break;
                }
            }
            if (top < 0) {
                return false;
            }
            for (int i = w * h - 1; i >= 0; i--) {
                if (img[i] != (byte) 0xff) {
                    bottom = i / w;
                    break;
                }
            }
            if (bottom < top) {
                return false;
            }

            // 左右
            for (int col = 0; col < w; col++) {
                boolean hit = false;
                for (int y = top; y <= bottom; y++) {
                    if (img[y * w + col] != (byte) 0xff) {
                        hit = true;
                        break;
                    }
                }
                if (hit) {
                    left = col;
                    break;
                }
            }
            for (int col = w - 1; col >= 0; col--) {
                boolean hit = false;
                for (int y = top; y <= bottom; y++) {
                    if (img[y * w + col] != (byte) 0xff) {
                        hit = true;
                        break;
                    }
                }
                if (hit) {
                    right = col;
                    break;
                }
            }

            rect.set(left, top, right + 1, bottom + 1);
            return true;
        } catch (OutOfMemoryError e) {
            throw new Exception();
        }
    }

    /**
     * Returns false for a null or recycled bitmap. Otherwise it sets each interior pixel to the
     * largest unsigned value among itself and its four neighbours, and sets the one-pixel border
     * to 0xff. Example: an interior 0 with a 200 to its right becomes 200. When w or h is 2 or
     * less, every pixel is on the border, so the whole image becomes 0xff.
     */
    public static boolean erode(Bitmap bmp) throws Exception {
        if (bmp == null || bmp.isRecycled()){
            return false;
        }
        try {
            // Bitmapのピクセルデータを取得
            byte[] img = readPixels(bmp);
            // Border entries are still 0 after the interior loop, so the border fill below must
            // run before writing back.
            byte[] neighbors = new byte[img.length];

            int w = bmp.getWidth();
            int h = bmp.getHeight();

            for (int y = 1; y < h - 1; y++) {
                for (int x = 1; x < w - 1; x++) {
                    int ofs;
                    // 十字状のフィルタを作用
                    neighbors[y * w + x] = img[y * w + x];
                    ofs = (y - 1) * w + x;
                    if ((img[ofs] & 0x000000FF) > (neighbors[y * w + x] & 0x000000FF)) {
                        neighbors[y * w + x] = img[ofs];
                    }
                    ofs = y * w + (x - 1);
                    if ((img[ofs] & 0x000000FF) > (neighbors[y * w + x] & 0x000000FF)) {
                        neighbors[y * w + x] = img[ofs];
                    }
                    ofs = y * w + (x + 1);
                    if ((img[ofs] & 0x000000FF) > (neighbors[y * w + x] & 0x000000FF)) {
                        neighbors[y * w + x] = img[ofs];
                    }
                    ofs = (y + 1) * w + x;
                    if ((img[ofs] & 0x000000FF) > (neighbors[y * w + x] & 0x000000FF)) {
                        neighbors[y * w + x] = img[ofs];
                    }
                }
            }

            // 四方を0xffで埋める
            for (int x = 0; x < w; x++) {
                neighbors[x] = (byte) 0xff;
                neighbors[(h - 1) * w + x] = (byte) 0xff;
            }
            for (int y = 0; y < h; y++) {
                neighbors[y * w] = (byte) 0xff;
                neighbors[y * w + w - 1] = (byte) 0xff;
            }

            // 処理後のピクセルを書き戻す
            writePixels(bmp, neighbors);

            return true;
        } catch (OutOfMemoryError e) {
            throw new Exception();
        }
    }

    /**
     * Returns false for a null or recycled bitmap. Otherwise it smooths rows into neighbors, then
     * columns back into img, with weights 0.25, 0.5 and 0.25. Neighbours are clamped at the edges,
     * so an edge pixel weighs itself 0.75. Each sum stays within 0..255, and the byte cast drops
     * its fraction. Example: the row 0, 255, 0 gives 127 in the middle, and an edge 200 beside 100
     * gives 100 + 25 + 50 = 175.
     */
    public static boolean blur(Bitmap bmp) throws Exception {
        if (bmp == null || bmp.isRecycled()){
            return false;
        }
        try {
            // Bitmapのピクセルデータを取得
            byte[] img = readPixels(bmp);
            byte[] neighbors = new byte[img.length];

            int w = bmp.getWidth();
            int h = bmp.getHeight();

            final double w0 = 0.5;
            final double w1 = 0.25;

            for (int x = 0; x < w; x++) {
                int ofs0 = Math.min(w - 1, x + 1);
                int ofs1 = Math.max(0, x - 1);
                for (int y = 0; y < h; y++) {
                    neighbors[y * w + x] = (byte) ((img[y * w + x] & 0x000000FF) * w0
                            + (img[y * w + ofs0] & 0x000000FF) * w1
                            + (img[y * w + ofs1] & 0x000000FF) * w1);
                }
            }
            // This pass reads only neighbors, so overwriting img cannot change values that are
            // still to be read.
            for (int y = 0; y < h; y++) {
                int ofs0 = Math.min(h - 1, y + 1) * w;
                int ofs1 = Math.max(0, y - 1) * w;
                for (int x = 0; x < w; x++) {
                    img[y * w + x] = (byte) ((neighbors[y * w + x] & 0x000000FF) * w0
                            + (neighbors[ofs0 + x] & 0x000000FF) * w1
                            + (neighbors[ofs1 + x] & 0x000000FF) * w1);
                }
            }

            // 処理後のピクセルを書き戻す
            writePixels(bmp, img);

            return true;
        } catch (OutOfMemoryError e) {
            throw new Exception();
        }
    }

    // Bitmapのピクセルデータをバイト配列として得る
    private static byte[] readPixels(Bitmap bmp) {
        // Sized to the whole pixel buffer, rowBytes times height. A heap ByteBuffer's array()
        // returns its backing array, so the bytes come back without another copy.
        ByteBuffer buffer = ByteBuffer.allocate(bmp.getRowBytes() * bmp.getHeight());
        bmp.copyPixelsToBuffer(buffer);
        return buffer.array();
    }
}
