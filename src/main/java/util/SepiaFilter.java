/*
 * Tones the image toward sepia with a color matrix built from a static strength and applied by a
 * native call. SepiaListener writes the strength from the slider, and getMatrix returns the same
 * matrix that apply uses.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class SepiaFilter extends Filter implements FilterParams {
    /**
     * Percent, with a slider range of 0 to 100.
     */
    static int strength = 50;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.filter_sepia);
    }

    @Override
    public void buildOptions(LinearLayout options, Context context) {
        if (null == context) {
            return;
        }
        CustomSeekbar slider = new CustomSeekbar(context, null);
        slider.configure(context.getString(R.string.satulation), "", 0, 100, strength);
        slider.setListener(new SepiaListener(this));
        options.addView(slider);
    }

    @Override
    public float[] getMatrix(int color) {
        return computeSepiaMatrix();
    }

    @Override
    public int getExtent() {
        return 0;
    }
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean apply(int width, int height, int[] buffer, int bgColor) {
        return (
                Native.ColorMatrix(width, height, buffer, computeSepiaMatrix()) == 0
        );
    }

    /**
     * Builds the same blend as the saturation matrix, then scales the second and third rows by
     * 0.95 and 0.82. At strength 0, each output channel is gray times 1, 0.95 and 0.82. At 100,
     * each channel keeps its own value, scaled by those same factors.
     */
    public float[] computeSepiaMatrix() {
        float s = 0.01f * strength;
        float t = 1.0f - s;
        // 25 entries; the last row stays zero
        return new float[]{
                t * 0.213f + s, t * 0.715f, t * 0.072f, 0.0f, 0.0f,
                t * 0.213f * 0.95f, (t * 0.715f + s) * 0.95f, t * 0.072f * 0.95f, 0.0f, 0.0f,
                t * 0.213f * 0.82f, t * 0.715f * 0.82f, (t * 0.072f + s) * 0.82f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
        };
    }
}
