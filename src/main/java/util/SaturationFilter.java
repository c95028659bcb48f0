/*
 * Changes color saturation by building a color matrix from a static percentage and handing it to a
 * native pass. SaturationListener writes the percentage from the slider. Both apply and getMatrix
 * build their matrix from it, and a value of 100 counts as disabled.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class SaturationFilter extends Filter implements FilterParams {
    /**
     * Percent, with a slider range of 0 to 200; 100 leaves colors unchanged.
     */
    static int saturation = 100;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.filter_saturation);
    }

    @Override
    public void buildOptions(LinearLayout options, Context context) {
        if (null == context) {
            return;
        }
        CustomSeekbar slider = new CustomSeekbar(context, null);
        slider.configure(context.getString(R.string.satulation), "", 0, 200, saturation);
        slider.setListener(new SaturationListener(this));
        options.addView(slider);
    }

    @Override
    public boolean apply(int width, int height, int[] buffer, int bgColor) {
        // At 100 the && short-circuits, so no native call is made and apply returns false.
        return (
                (100 != saturation) &&
                        (Native.ColorMatrix(width, height, buffer, computeSaturationMatrix()) == 0)
        );
    }

    @Override public int getExtent() {
        return 0;
    }

    @Override
    public float[] getMatrix(int color) {
        return computeSaturationMatrix();
    }

    @Override
    public boolean isEnabled() {
        return (100 != saturation);
    }

    /**
     * Each of the first three rows takes the luminance weights 0.213, 0.715 and 0.072, scales them
     * by t and adds s on its own channel. s = 1 gives the identity and s = 0 gives gray. s = 1.5
     * pushes colors away from gray: the red row starts at 1.5 - 0.5*0.213 = 1.3935.
     */
    public float[] computeSaturationMatrix() {
        float s = 0.01f * saturation;
        float t = 1.0f - s;
        // 25 entries; the last row stays zero
        return new float[]{
                t * 0.213f + s, t * 0.715f, t * 0.072f, 0.0f, 0.0f,
                t * 0.213f, t * 0.715f + s, t * 0.072f, 0.0f, 0.0f,
                t * 0.213f, t * 0.715f, t * 0.072f + s, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
        };
    }
}
