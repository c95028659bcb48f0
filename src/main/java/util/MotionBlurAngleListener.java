/*
 * Copies the angle seekbar value into MotionBlurFilter's static angle, which sets the direction of
 * the next kernel that apply builds.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class MotionBlurAngleListener implements SeekbarValueListener {
  MotionBlurFilter obj;

  MotionBlurAngleListener (MotionBlurFilter obj) {
    this.obj = obj;
  }

  @Override
  public void onValueChanged (CustomSeekbar seekbar, int seekbarValue) {
    MotionBlurFilter.angle = seekbarValue;
  }
}
