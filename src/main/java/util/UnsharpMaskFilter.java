/*
 * Applies an unsharp mask as a single native convolution over a square kernel. Radius and power
 * are static fields written by two slider listeners, and getExtent reports the radius.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Arrays;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class UnsharpMaskFilter extends Filter {
    static int radius = 1;
    /**
     * Percent, from 0 to 100.
     */
    static int power = 100;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.filter_unsharp);
    }

    @Override
    public void buildOptions(LinearLayout options, Context context) {
        if (null == context) {
            return;
        }
        CustomSeekbar radiusSlider = new CustomSeekbar(context, null);
        radiusSlider.configure(context.getString(R.string.arg_radius), "", -1, 4, radius);
        radiusSlider.setListener(new UnsharpRadiusListener(this));
        options.addView(radiusSlider);

        CustomSeekbar slider = new CustomSeekbar(context, null);
        slider.configure(context.getString(R.string.power), "", 0, 100, power);
        slider.setListener(new UnsharpPowerListener(this));
        options.addView(slider);
    }

    @Override
    public boolean apply(int width, int height, int[] buffer, int bgColor) {
        int size = radius * 2 + 1;
        float[] op = new float[size * size];
        // Every cell gets -power/100 spread over size*size cells, and the center adds back 1 plus
        // the rest, so the weights sum to 1. Radius 1 with power 100 gives -1/9 around and 1 + 8/9
        // in the center.
        float val = -0.01f * power;

        Arrays.fill(op, val / (size * size));
        op[radius * size + radius] = (1.0f + 0.01f * power * ((size * size) - 1) / (size * size));

        return Native.Convolution(width, height, buffer, op, radius, 0) == 0;
    }

    @Override public int getExtent() {
        return radius;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
