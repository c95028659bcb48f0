/*
 * Inverts the chosen color channels through a color matrix run by Native.ColorMatrix. Three static
 * flags, one per channel and toggled by checkbox listeners, pick which rows negate; with none
 * chosen, the filter is disabled and apply does nothing.
 */
package util;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.R;

class NegativeFilter extends Filter implements FilterParams {
  static boolean negateRed = true;
  static boolean negateGreen = true;
  static boolean negateBlue = true;

  public NegativeFilter () {}

  @Override
  public String getTitle (Context context) {
    return context.getString(R.string.filter_negative);
  }

  @Override
  public void buildOptions (LinearLayout layout, Context context) {
    if (context == null) return;

    CheckBox chk = new CheckBox(context);
    chk.setText(R.string.red);
    chk.setChecked(negateRed);
    chk.setOnCheckedChangeListener(new NegateRedListener(this));
    layout.addView(chk);

    chk = new CheckBox(context);
    chk.setText(R.string.green);
    chk.setChecked(negateGreen);
    chk.setOnCheckedChangeListener(new NegateGreenListener(this));
    layout.addView(chk);

    chk = new CheckBox(context);
    chk.setText(R.string.blue);
    chk.setChecked(negateBlue);
    chk.setOnCheckedChangeListener(new NegateBlueListener(this));
    layout.addView(chk);
  }
  
  @Override
  public boolean apply (int width, int height, int[] colors, int bgColor) {
    // Uses the same condition as isEnabled, so keep the two matching.
    return
      (negateRed || negateGreen || negateBlue) &&
      Native.ColorMatrix(width, height, colors, getNegativeMatrix()) == 0;
  }

  @Override
  public int getExtent () {
    return 0;
  }

  public float[] getNegativeMatrix () {
    // A negated row scales by -1 and adds 255, giving 255 - v, so red 200 becomes 55. An unchecked
    // row keeps 1 and 0, and the last row leaves alpha as is.
    return
      new float[] {
        negateRed ? -1 : 1, 0, 0, 0, negateRed ? 255.0f : 0.0f,
        0, negateGreen ? -1 : 1, 0, 0, negateGreen ? 255.0f : 0.0f,
        0, 0, negateBlue ? -1 : 1, 0, negateBlue ? 255.0f : 0.0f,
        0, 0, 0, 1, 0};
  }

  @Override
  public boolean isEnabled () {
    return (negateRed || negateGreen || negateBlue);
  }

  @Override
  public float[] getMatrix (int color) {
    // Ignores the color argument, since the matrix depends only on the flags.
    return getNegativeMatrix();
  }
}
