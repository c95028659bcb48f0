/*
 * Reduces a pixel buffer to two levels through a native call. The threshold and the color flag it
 * uses live in static fields. buildOptions adds a slider and a checkbox whose listeners write
 * those fields, so the settings outlast any one instance and the next apply picks them up.
 */
package util;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class BinarizeFilter extends Filter {
    /**
     * Slider range 0 to 255, starting at 127.
     */
    static int threshold = 127;
    static boolean color = false;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.filter_binarize);
    }

    @Override
    public void buildOptions(LinearLayout options, Context context) {
        if (null == context) {
            return;
        }

        CustomSeekbar slider = new CustomSeekbar(context, null);
        slider.configure(context.getString(R.string.arg_threshold), "", 0, 255, threshold);
        slider.setListener(new BinarizeThresholdListener(this));
        options.addView(slider);

        CheckBox colorOption = new CheckBox(context);
        colorOption.setText(R.string.color);
        colorOption.setChecked(color);
        colorOption.setOnCheckedChangeListener(new BinarizeColorListener(this));
        options.addView(colorOption);
    }

    @Override
    public boolean apply(int width, int height, int[] buffer, int bgColor) {
        // Success means the native call returned 0. Threshold and color are read at call time, so
        // the latest slider and checkbox values apply.
        return (Native.Binalize(width, height, buffer, threshold, color) == 0);
    }

    /**
     * Returns 0, whereas the convolution filters return their radius.
     */
    @Override public int getExtent() {
        return 0;
    }

    @Override public boolean isEnabled() {
        return true;
    }
}
