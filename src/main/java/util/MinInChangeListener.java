/*
 * Writes the seekbar value into LevelsFilter's static minIn, the lower input bound read by the
 * next apply and by isEnabled.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class MinInChangeListener implements SeekbarValueListener {
  LevelsFilter obj;

  MinInChangeListener (LevelsFilter obj) {
    this.obj = obj;
  }

  @Override
  public void onValueChanged (CustomSeekbar seekbar, int seekbarValue) {
    LevelsFilter.minIn = seekbarValue;
  }
}
