/*
 * Derives pixel alpha from luminance by building a color matrix and passing it to
 * Native.ColorMatrix. Two static flags, set by checkbox listeners, choose whether alpha is
 * inverted and whether the color channels are replaced by bgColor.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.R;

class LuminanceToAlphaFilter extends Filter implements FilterParams {
  static boolean invert = true;
  static boolean replaceAlpha = true;
  
  public LuminanceToAlphaFilter () {}

  @Override
  public String getTitle (Context context) {
    return context.getString(R.string.filter_luminance2alpha);
  }

  @Override
  public void buildOptions (LinearLayout layout, Context context) {
    if (context == null) return;

    CheckBox chk = new CheckBox(context);
    chk.setText(R.string.invert);
    chk.setChecked(invert);
    chk.setOnCheckedChangeListener(new LuminanceToAlphaInvertListener(this));
    layout.addView(chk);

    chk = new CheckBox(context);
    chk.setText(R.string.action_replace);
    chk.setChecked(replaceAlpha);
    chk.setOnCheckedChangeListener(new LuminanceToAlphaReplaceListener(this));
    layout.addView(chk);
  }

  @Override
  public boolean apply (int width, int height, int[] colors, int bgColor) {

    // Always runs; unlike the other matrix filters, it has no early exit.
    return Native.ColorMatrix(width, height, colors, getMatrix(bgColor)) == 0;
  }
  
  @Override
  public float[] getMatrix (int bgColor) {
    // Each row holds four weights for R, G, B and A plus an offset, and the alpha row weighs
    // luminance while ignoring the old alpha. A white pixel has luminance 255 because the weights
    // sum to 1.0, so it gets alpha 0 when inverted and 255 otherwise. With replaceAlpha set, the
    // color rows keep only the background channel offsets.
    return
      invert ?
      new float[] {
        replaceAlpha ? 0 : 1, 0, 0, 0, replaceAlpha ? Color.red(bgColor) : 0,
        0, replaceAlpha ? 0 : 1, 0, 0, replaceAlpha ? Color.green(bgColor) : 0,
        0, 0, replaceAlpha ? 0 : 1, 0, replaceAlpha ? Color.blue(bgColor) : 0,
        -0.212671f, -0.715160f, -0.072169f, 0, 255.0f} :
      new float[] {
        replaceAlpha ? 0 : 1, 0, 0, 0, replaceAlpha ? Color.red(bgColor) : 0,
        0, replaceAlpha ? 0 : 1, 0, 0, replaceAlpha ? Color.green(bgColor) : 0,
        0, 0, replaceAlpha ? 0 : 1, 0, replaceAlpha ? Color.blue(bgColor) : 0,
        0.212671f, 0.715160f, 0.072169f, 0, 0};
  }

  @Override
  public int getExtent () {
    return 0;
  }

  @Override
  public boolean isEnabled () {
    return true;
  }
}
