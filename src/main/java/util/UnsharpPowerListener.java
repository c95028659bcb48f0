/*
 * Writes each slider value into UnsharpMaskFilter's static power, which scales the kernel that the
 * next apply builds.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class UnsharpPowerListener implements SeekbarValueListener {
    final UnsharpMaskFilter filter;
    UnsharpPowerListener(UnsharpMaskFilter owner) {
        super();
        filter = owner;
    }

    @Override
    public void onValueChanged(CustomSeekbar sender, int value) {
        UnsharpMaskFilter.power = value;
    }
}
