/*
 * Stores the blue checkbox state in NegativeFilter's static flag, read by the next matrix build
 * and by isEnabled.
 */
package util;

import android.widget.CompoundButton;

class NegateBlueListener implements CompoundButton.OnCheckedChangeListener {
  NegativeFilter obj;

  NegateBlueListener (NegativeFilter obj) {
    this.obj = obj;
  }
  
  @Override
  public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
    NegativeFilter.negateBlue = isChecked;
  }
}
