package util;

import android.widget.CompoundButton;

/**
 * Writes the checkbox state into the shared static negateGreen flag.
 */
class GreenChangeListener implements CompoundButton.OnCheckedChangeListener {
  NegativeFilter obj;

  GreenChangeListener (NegativeFilter obj) {
    this.obj = obj;
  }
  
  @Override
  public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
    obj.negateGreen = isChecked;
  }
  
}
