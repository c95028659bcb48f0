/*
 * Sharpens through a native convolution with a diamond-shaped kernel. Its radius is a static field
 * set by SharpenListener, and getExtent reports the same radius.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class SharpenFilter extends Filter {
    static int radius = 1;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.filter_sharpen);
    }

    @Override
    public void buildOptions(LinearLayout options, Context context) {
        if (null == context) {
            return;
        }
        CustomSeekbar slider = new CustomSeekbar(context, null);
        // Offset -1 and max 4: the slider's values run from 1 to 5.
        slider.configure(context.getString(R.string.arg_radius), "", -1, 4, radius);
        slider.setListener(new SharpenListener(this));
        options.addView(slider);
    }

    @Override
    public boolean apply(int width, int height, int[] buffer, int bgColor) {
        // Cells with |x| + |y| <= radius get the negative weight; the rest stay 0. The diamond
        // holds (size*size - 1)/2 neighbors, so with the center at 2 the weights sum to 1. For
        // radius 1, size is 3 and the four neighbors get -1/4 each.
        int size = radius * 2 + 1;
        float[] conv = new float[size * size];
        float center = -1.0f / (((size * size) - 1) / 2);
        for (int y = -radius; y <= radius; y++) {
            for (int x = -radius; x <= radius; x++) {
                if ((Math.abs(x) + Math.abs(y)) <= radius) {
                    conv[(y + radius) * size + (x + radius)] = center;
                }
            }
        }
        conv[radius * size + radius] = 2.0f;
        return Native.Convolution(width, height, buffer, conv, radius, 0) == 0;
    }

    @Override public int getExtent() {
        return radius;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
