/*
 * Writes each slider value into SharpenFilter's static radius, which sets both the kernel size and
 * getExtent.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class SharpenListener implements SeekbarValueListener {
    final SharpenFilter filter;
    SharpenListener(SharpenFilter owner) {
        super();
        filter = owner;
    }

    @Override
    public void onValueChanged(CustomSeekbar sender, int value) {
        SharpenFilter.radius = value;
    }
}
