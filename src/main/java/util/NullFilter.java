/*
 * Filter that does nothing: it has no options, apply returns false and leaves pixels unchanged, it
 * reports itself disabled, and getMatrix returns null instead of a matrix. The factory returns it
 * for unknown ids.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

class NullFilter extends Filter implements FilterParams {
 
  public NullFilter () {}
  
  @Override
  public String getTitle (Context context) {
    return "null";
  }

  @Override
  public void buildOptions (LinearLayout layout, Context context) {}
  
  @Override
  public boolean apply (int width, int height, int[] colors, int bgColor) {
    return false;
  }

  @Override
  public boolean isEnabled () {
    return false;
  }

  @Override
  public int getExtent () {
    return 0;
  }

  @Override
  public float[] getMatrix (int color) {
    return null;
  }
}
