/*
 * Stores the red checkbox state in NegativeFilter's static flag, read by the next matrix build and
 * by isEnabled.
 */
package util;

import android.widget.CompoundButton;

class NegateRedListener implements CompoundButton.OnCheckedChangeListener {
  NegativeFilter obj;

  NegateRedListener (NegativeFilter obj) {
    this.obj = obj;
  }
  
  @Override
  public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
    NegativeFilter.negateRed = isChecked;
  }
  
}
