/*
 * Writes each slider value into SaturationFilter's static saturation, so the next apply or
 * getMatrix call builds its matrix from it.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class SaturationListener implements SeekbarValueListener {
    final SaturationFilter filter;
    SaturationListener(SaturationFilter owner) {
        super();
        filter = owner;
    }

    @Override
    public void onValueChanged(CustomSeekbar sender, int value) {
        SaturationFilter.saturation = value;
    }
}
