/*
 * Turns each pixel's alpha into a gray level with a color matrix run by Native.ColorMatrix. Two
 * static flags, set by the checkbox listeners built in buildOptions, choose the matrix anew on
 * every getColorMatrix call.
 */
package util;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.R;

class AlphaToLuminanceFilter extends Filter implements FilterParams
{
    static boolean invert = false;
    static boolean replace = true;

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.filter_alpha2luminance);
    }

    @Override
    public void buildOptions(LinearLayout root, Context context)
    {
        if (context == null) {return;}
        CheckBox checkbox = new CheckBox(context);
        checkbox.setText(R.string.invert);
        checkbox.setChecked(invert);
        checkbox.setOnCheckedChangeListener(new AlphaToLuminanceInvertListener(this));
        root.addView(checkbox);

        checkbox = new CheckBox(context);
        checkbox.setText(R.string.action_replace);
        checkbox.setChecked(replace);
        checkbox.setOnCheckedChangeListener(new AlphaToLuminanceReplaceListener(this));
        root.addView(checkbox);
    }

    @Override
    public boolean apply(int width, int height, int[] buffer, int bgColor)
    {
        // Unlike AddRgbFilter, the native pass is never skipped; true only when it returns 0.
        return Native.ColorMatrix(width, height, buffer, getColorMatrix()) == 0;
    }

    /**
     * The last row is the same in both branches: with replace set, output alpha is the constant
     * 255 and every pixel turns opaque; otherwise alpha is kept.
     */
    public float[] getColorMatrix()
    {
        // With invert set, R, G and B all become the alpha value, so an opaque pixel turns white.
        // Otherwise they become 255 minus alpha, so an opaque pixel turns black.
        if (invert)
        {
            return new float[]{
                    0, 0, 0, 1, 0,
                    0, 0, 0, 1, 0,
                    0, 0, 0, 1, 0,
                    0, 0, 0, replace? 0 : 1, replace? 255 : 0};
        }
        else
        {
            return new float[]{
                    0, 0, 0, -1, 255,
                    0, 0, 0, -1, 255,
                    0, 0, 0, -1, 255,
                    0, 0, 0, replace? 0 : 1, replace? 255 : 0};
        }
    }

    @Override
    public float[] getMatrix(int color)
    {
        return getColorMatrix();
    }

    @Override
    public int getExtent()
    {
        return 0;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
}
