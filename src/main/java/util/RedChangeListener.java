package util;

import android.widget.CompoundButton;

/**
 * Writes the checkbox state into the shared static negateRed flag.
 */
class RedChangeListener implements CompoundButton.OnCheckedChangeListener {
  NegativeFilter obj;

  RedChangeListener (NegativeFilter obj) {
    this.obj = obj;
  }
  
  @Override
  public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
    obj.negateRed = isChecked;
  }
  
}
