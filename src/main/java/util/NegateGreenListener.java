/*
 * Stores the green checkbox state in NegativeFilter's static flag, read by the next matrix build
 * and by isEnabled.
 */
package util;

import android.widget.CompoundButton;

class NegateGreenListener implements CompoundButton.OnCheckedChangeListener {
  NegativeFilter obj;

  NegateGreenListener (NegativeFilter obj) {
    this.obj = obj;
  }
  
  @Override
  public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
    NegativeFilter.negateGreen = isChecked;
  }
  
}
