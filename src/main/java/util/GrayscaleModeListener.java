/*
 * Copies the chosen spinner position into GrayscaleFilter's static mode, so the next apply uses
 * it.
 */
package util;

import android.view.View;
import android.widget.AdapterView;

class GrayscaleModeListener implements AdapterView.OnItemSelectedListener {

  GrayscaleFilter obj;

  GrayscaleModeListener (GrayscaleFilter obj) {
    this.obj = obj;
  }
  
  @Override
  public void onItemSelected (AdapterView<?> parent,
                              View view, int position, long id) {
    // Positions follow the order of the entries array built in buildOptions.
    GrayscaleFilter.grayscaleMode = position;
  }

  @Override
  public void onNothingSelected (AdapterView<?> parent) {
  }
}
