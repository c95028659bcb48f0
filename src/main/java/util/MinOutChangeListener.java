/*
 * Writes the seekbar value into LevelsFilter's static minOut, the lower output bound read by the
 * next apply and by isEnabled.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class MinOutChangeListener implements SeekbarValueListener {
  LevelsFilter obj;

  MinOutChangeListener (LevelsFilter obj) {
    this.obj = obj;
  }

  @Override
  public void onValueChanged (CustomSeekbar seekbar, int seekbarValue) {
    LevelsFilter.minOut = seekbarValue;
  }
}
