/*
 * Converts pixels to gray in native code, with a spinner that picks one of four conversion modes
 * kept in a static index.
 */
package util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import jp.gr.java_conf.syou.raviolipaint_2.R;

class GrayscaleFilter extends Filter {
  /**
   * Shared by all instances, it holds the spinner position 0 to 3 and is passed unchanged to
   * Native.Grayscale.
   */
  static int grayscaleMode = 0;
  public GrayscaleFilter () {}

  @Override
  public String getTitle (Context context) {
    return context.getString(R.string.filter_grayscale);
  }

  @Override
  public void buildOptions (LinearLayout layout, Context context) {
    // Without a context, no option views are added.
    if (context == null) return;

    String[] entries = {
      context.getString(R.string.intermediate),
      context.getString(R.string.ntsc_coefficient),
      context.getString(R.string.simple_average),
      context.getString(R.string.median)};

    Spinner spn = new Spinner(context, Spinner.MODE_DIALOG);
    ArrayAdapter<String> adp = new ArrayAdapter<>(
      context, android.R.layout.simple_spinner_item, entries);

    adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spn.setAdapter(adp);
    // Preselects the stored mode so a rebuilt panel shows the last choice.
    spn.setSelection(grayscaleMode);

    spn.setOnItemSelectedListener(new GrayscaleModeListener(this));
    layout.addView(spn);
  }
  
  @Override
  public boolean apply (int width, int height, int[] colors, int bgColor) {
    // Reports success only when the native call returns 0.
    return (Native.Grayscale(width, height, colors, grayscaleMode) == 0);
  }

  @Override
  public boolean isEnabled () {
    return true;
  }

  @Override
  public int getExtent () {
    return 0;
  }
}
