/*
 * Copies each seekbar value into MosaicFilter's static size, which is shared by every MosaicFilter
 * instance and read on the next apply.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class MosaicSizeChangeListener implements SeekbarValueListener {
  MosaicFilter obj;

  MosaicSizeChangeListener (MosaicFilter obj) {
    this.obj = obj;
  }

  @Override
  public void onValueChanged (CustomSeekbar seekbar, int seekbarValue) {
    MosaicFilter.mosaicSize = seekbarValue;
  }
}
