/*
 * Shifts the red, green and blue channels of a pixel buffer by fixed amounts through a color
 * matrix. The three shifts live in static fields, so every instance and the seekbar listeners made
 * in buildOptions share them. Moving a seekbar writes straight into these fields, and the next
 * apply or getMatrix call builds its matrix from the new values.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

// Adds a constant shift to the red, green and blue channels through a color matrix:
// * | 1 0 0 0 Rshift |
// * | 0 1 0 0 Gshift |
// * | 0 0 1 0 Bshift |
// * | 0 0 0 1      0 |
class AddRgbFilter extends Filter implements FilterParams
{
    /**
     * Shared by all instances and written by RedShiftListener; 0 leaves red unchanged.
     */
    static int redShift = 0;
    static int greenShift = 0;
    static int blueShift = 0;

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.filter_addrgb);
    }

    @Override
    public void buildOptions(LinearLayout root, Context context)
    {
        if (context == null) {return;}

        CustomSeekbar redBar = new CustomSeekbar(context, null);
        redBar.configure(context.getString(R.string.red), "", 255, 510, redShift);
        redBar.setListener(new RedShiftListener(this));
        root.addView(redBar);

        CustomSeekbar greenBar = new CustomSeekbar(context, null);
        greenBar.configure(context.getString(R.string.green), "", 255, 510, greenShift);
        greenBar.setListener(new GreenShiftListener(this));
        root.addView(greenBar);

        CustomSeekbar blueBar = new CustomSeekbar(context, null);
        blueBar.configure(context.getString(R.string.blue), "", 255, 510, blueShift);
        blueBar.setListener(new BlueShiftListener(this));
        root.addView(blueBar);
    }

    @Override
    public boolean apply(int width, int height, int[] buffer, int bgColor)
    {
        // With all three shifts at zero the matrix is the identity, so the native pass is skipped
        // and false is returned, the same test isEnabled uses.
        if ((redShift != 0) || (greenShift != 0) || (blueShift != 0))
        {
            // True only when Native.ColorMatrix returns 0.
            return (Native.ColorMatrix(width, height, buffer, getColorMatrix()) == 0);
        }
        return false;
    }

    public float[] getColorMatrix()
    {
        // Row-major 4x5 matrix: each output channel is its input plus the last column, so redShift
        // 40 turns red 100 into 140, while alpha passes through unchanged.
        return new float[]{
                1, 0, 0, 0, redShift,
                0, 1, 0, 0, greenShift,
                0, 0, 1, 0, blueShift,
                0, 0, 0, 1, 0};
    }

    @Override
    public float[] getMatrix(int color)
    {
        return getColorMatrix();
    }

    @Override
    public int getExtent()
    {
        return 0; // doesn't need surrounding area
    }

    @Override
    public boolean isEnabled()
    {
        return ((redShift != 0) || (greenShift != 0) || (blueShift != 0));
    }
}
