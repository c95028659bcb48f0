package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;

/**
 * Makes brush tip density maps from images: a dark, opaque pixel paints fully, a light or
 * transparent one not at all. Every method returns null when the image cannot be read.
 */
public class ByteMapLoader
{
    public static ByteMap fromBitmap(Bitmap bitmap)
    {
        // A null or empty bitmap gives null, which is the same result as a failed load.
        if (bitmap == null || bitmap.getWidth() < 1 || bitmap.getHeight() < 1) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are read row by row with stride width, so index i is y times width plus x,
        // matching ByteMap's layout.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The luma weights 299, 587 and 114 sum to 1000, which keeps luminance in 0..255.
            // Adding 32512, about half of 65025 (255 times 255), rounds the scaled density. Opaque
            // black gives (255 × 255 × 127 + 32512) / 65025 = 127. Opaque grey with luminance 128
            // gives 63. A fully transparent pixel gives 0. The largest sum, 8290687, fits in an
            // int, and results stay within 0..127, so the byte cast never goes negative.
            int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            // density = opacity x darkness, scaled to 0..127
            bytes[i] = (byte) ((Color.alpha(c) * (255 - luminance) * 127 + 32512) / 65025);
        }
        return new ByteMap(width, height, bytes);
    }

    /**
     * path is relative to the assets folder, e.g. "tip/circle.png".
     */
    public static ByteMap loadFromAssets(Context context, String path)
    {
        try {
            // An IOException from reading the asset becomes null instead of being thrown.
            return fromBitmap(AppUtils.loadAssetBitmap(context, path, 1));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The image is sampled down so neither side exceeds maxSize, as the tip picker decodes it.
     */
    public static ByteMap loadFromFile(String path, int maxSize)
    {
        // A null decode result passes through fromBitmap and comes back as null.
        return fromBitmap(AppUtils.decodeSampledFile(path, maxSize));
    }
}
