/*
 * Copies each seekbar value into PosterizeFilter's static level count, which is shared by all
 * instances and read on the next apply.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class PosterizeLevelsChangeListener implements SeekbarValueListener {
  PosterizeFilter obj;

  PosterizeLevelsChangeListener (PosterizeFilter obj) {
    this.obj = obj;
  }

  @Override
  public void onValueChanged (CustomSeekbar seekbar, int seekbarValue) {
    PosterizeFilter.levels = seekbarValue;
  }
}
