package util;

import android.widget.CompoundButton;

/**
 * Writes the checkbox state into the shared static negateBlue flag.
 */
class BlueChangeListener implements CompoundButton.OnCheckedChangeListener {
  NegativeFilter obj;

  BlueChangeListener (NegativeFilter obj) {
    this.obj = obj;
  }
  
  @Override
  public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
    obj.negateBlue = isChecked;
  }
}
