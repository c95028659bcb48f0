package util;

import android.widget.CompoundButton;

/**
 * Writes the checkbox state into the shared static invert flag.
 */
class InvertChangeListener implements CompoundButton.OnCheckedChangeListener {
  LuminanceToAlphaFilter obj;

  InvertChangeListener (LuminanceToAlphaFilter obj) {
    this.obj = obj;
  }

  @Override
  public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
    obj.invert = isChecked;
  }
}
