/*
 * Blurs a pixel buffer with a square box kernel whose half-width is the static radius, set by the
 * seekbar listener built in buildOptions. getExtent reports that same radius as the border the
 * convolution reads around each pixel.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Arrays;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class BlurFilter extends Filter
{
    static int radius = 1;

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.filter_blur);
    }

    @Override
    public void buildOptions(LinearLayout root, Context context)
    {
        if (context == null) {return;}
        CustomSeekbar radiusBar = new CustomSeekbar(context, null);
        radiusBar.configure(context.getString(R.string.arg_radius), "", -1, 4, radius);
        radiusBar.setListener(new BlurRadiusListener(this));
        root.addView(radiusBar);
    }

    @Override
    public boolean apply(int width, int height, int[] buffer, int bgColor)
    {
        // Box kernel: every cell weighs 1 / (number of cells)
        int dimension = (2 * radius) + 1;
        // Radius 1 gives a 3x3 kernel of 9 cells of 1/9 each; the weights sum to 1, so overall
        // brightness is kept.
        float[] matrix = new float[dimension * dimension];
        Arrays.fill(matrix, 1.0f / (dimension * dimension));
        // True only when Native.Convolution returns 0.
        return Native.Convolution(width, height, buffer, matrix, radius, 0) == 0;
    }

    @Override
    public int getExtent()
    {
        return radius;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
}
