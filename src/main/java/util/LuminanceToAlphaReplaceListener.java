/*
 * Stores the replace checkbox state in LuminanceToAlphaFilter's static flag, which decides whether
 * the color rows take the background color.
 */
package util;

import android.widget.CompoundButton;

class LuminanceToAlphaReplaceListener implements CompoundButton.OnCheckedChangeListener {
  LuminanceToAlphaFilter obj;

  LuminanceToAlphaReplaceListener (LuminanceToAlphaFilter obj) {
    this.obj = obj;
  }

  @Override
  public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
    LuminanceToAlphaFilter.replaceAlpha = isChecked;
  }
}
