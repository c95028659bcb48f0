/*
 * Writes each new seekbar value into HueFilter's static angle, which the next matrix build reads.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class HueChangeListener implements SeekbarValueListener {
  HueFilter obj;

  public HueChangeListener (HueFilter obj) {
    this.obj = obj;
  }

  @Override
  public void onValueChanged (CustomSeekbar seekbar, int seekbarValue) {
    HueFilter.hueAngle = seekbarValue;
  }
}
