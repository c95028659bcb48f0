/*
 * Writes each slider value into SepiaFilter's static strength, which is read when the next sepia
 * matrix is built.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class SepiaListener implements SeekbarValueListener {
    final SepiaFilter filter;
    SepiaListener(SepiaFilter owner) {
        super();
        filter = owner;
    }

    @Override
    public void onValueChanged(CustomSeekbar sender, int value) {
        SepiaFilter.strength = value;
    }
}
