/*
 * Writes each slider value into BinarizeFilter's static threshold, so the change reaches every
 * instance and the next apply without a rebuild.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class BinarizeThresholdListener implements SeekbarValueListener{
    final BinarizeFilter filter;
    BinarizeThresholdListener(BinarizeFilter owner) {
        super();
        filter = owner;
    }

    @Override
    public void onValueChanged(CustomSeekbar sender, int value) {
        BinarizeFilter.threshold = value;
    }
}
