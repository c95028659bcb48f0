/*
 * Writes each slider value into UnsharpMaskFilter's static radius, which sets the kernel size and
 * getExtent for the next apply.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class UnsharpRadiusListener implements SeekbarValueListener {
    final UnsharpMaskFilter filter;
    UnsharpRadiusListener(UnsharpMaskFilter owner) {
        super();
        filter = owner;
    }

    @Override
    public void onValueChanged(CustomSeekbar sender, int value) {
        UnsharpMaskFilter.radius = value;
    }
}
