/*
 * Rotates pixel hue by a seekbar angle in degrees, building a color matrix from that angle and
 * handing it to Native.ColorMatrix. The angle lives in a static field that HueChangeListener
 * updates, and getMatrix exposes the same matrix through FilterParams.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class HueFilter extends Filter implements FilterParams {
  /**
   * Starts at 0, which means no rotation.
   */
  static int hueAngle = 0;

  public HueFilter () {}

  @Override
  public String getTitle (Context context) {
    return context.getString(R.string.filter_hue);
  }

  @Override
  public void buildOptions (LinearLayout layout, Context context) {
    if (context == null) return;

    CustomSeekbar seekbar = new CustomSeekbar(context, null);
    seekbar.configure(context.getString(R.string.hue), "", 180, 360, hueAngle);
    seekbar.setListener(new HueChangeListener(this));
    layout.addView(seekbar);
  }
  
  @Override
  public boolean apply (int width, int height, int[] colors, int bgColor) {
    // A zero angle short-circuits to false, so the native call is skipped and the pixels stay
    // untouched.
    return
      hueAngle != 0 &&
      Native.ColorMatrix(width, height, colors, getHueMatrix()) == 0;
  }

  // 4x5 color matrix rotating the hue by hueAngle degrees
  public float[] getHueMatrix () {
    // Converts degrees to radians; for example, 180 gives pi, with cos -1 and sin 0. At angle 0
    // the first row becomes 0.212671+0.787329=1, then 0 and 0, so the whole matrix is the
    // identity.
    float r = (float) (Math.PI * hueAngle / 180.0);
    float cosR = (float) Math.cos(r);
    float sinR  = (float) Math.sin(r);
    return new float[] {
      0.212671f + cosR * 0.787329f + sinR * (-0.212671f), 
      0.715160f + cosR * (-0.715160f) + sinR * (-0.715160f), 
      0.072169f + cosR * (-0.072169f) + sinR * 0.927831f, 
      0f, 0.0f, 
      0.212671f + cosR * (-0.212671f) + sinR * 0.143000f, 
      0.715160f + cosR * 0.284840f + sinR * 0.140000f, 
      0.072169f + cosR * (-0.072169f) + sinR * (-0.283000f), 
      0f, 0.0f, 
      0.212671f + cosR * (-0.212671f) + sinR * (-0.787329f), 
      0.715160f + cosR * (-0.715160f) + sinR * 0.715160f, 
      0.072169f + cosR * 0.927831f + sinR * 0.072169f, 
      0f, 0.0f, 
      0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
  }

  @Override
  public int getExtent () {
    return 0;
  }

  @Override
  public boolean isEnabled () {
    return hueAngle != 0;
  }

  @Override
  public float[] getMatrix (int color) {
    return getHueMatrix();
  }
}
