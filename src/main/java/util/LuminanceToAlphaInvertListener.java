/*
 * Stores the invert checkbox state in LuminanceToAlphaFilter's static flag, which selects the
 * alpha row of the next matrix.
 */
package util;

import android.widget.CompoundButton;

class LuminanceToAlphaInvertListener implements CompoundButton.OnCheckedChangeListener {
  LuminanceToAlphaFilter obj;

  LuminanceToAlphaInvertListener (LuminanceToAlphaFilter obj) {
    this.obj = obj;
  }

  @Override
  public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
    LuminanceToAlphaFilter.invert = isChecked;
  }
}
