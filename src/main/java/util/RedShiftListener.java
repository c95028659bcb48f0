/*
 * Copies each seekbar value into the static AddRgbFilter.redShift, which becomes the red offset of
 * the filter's next color matrix.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class RedShiftListener implements SeekbarValueListener
{
    final AddRgbFilter owner;

    RedShiftListener(AddRgbFilter _owner)
    {
        owner = _owner;
    }

    @Override
    public void onValueChanged(CustomSeekbar bar, int value)
    {
        AddRgbFilter.redShift = value;
    }
}
