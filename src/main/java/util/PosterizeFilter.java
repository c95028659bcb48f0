/*
 * Reduces color levels in native code, with a level count held in a static field that one seekbar
 * edits through a listener.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class PosterizeFilter extends Filter {
  /**
   * Defaults to 16 and is passed unchanged to Native.Posterize.
   */
  static int levels = 16;

  public PosterizeFilter () {}
  
  @Override
  public String getTitle (Context context) {
    return context.getString(R.string.filter_posterize);
  }

  @Override
  public void buildOptions (LinearLayout layout, Context context) {
    if (context == null) return;

    CustomSeekbar seekbar = new CustomSeekbar(context, null);
    seekbar.configure(context.getString(R.string.step), "", -2, 30, levels);
    seekbar.setListener(new PosterizeLevelsChangeListener(this));
    layout.addView(seekbar);
  }
  
  @Override
  public boolean apply (int width, int height, int[] colors, int bgColor) {
    // No neutral value is tested, so each call runs the native code and succeeds on 0.
    return Native.Posterize(width, height, colors, levels) == 0;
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
