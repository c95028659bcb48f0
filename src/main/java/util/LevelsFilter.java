/*
 * Remaps the tonal range natively, taking input and output bounds from four static fields that one
 * seekbar each edits through its own listener. The default bounds of 0-255 in and 0-255 out count
 * as the identity; in that case nothing is applied and the filter reports itself disabled.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class LevelsFilter extends Filter {
  static int minIn = 0;
  static int maxIn = 255;
  static int minOut = 0;
  static int maxOut = 255;

  public LevelsFilter () {}

  @Override
  public String getTitle (Context context) {
    return context.getString(R.string.filter_level);
  }

  @Override
  public void buildOptions (LinearLayout layout, Context context) {
    if (context == null) return;

    // Seekbars are added in the order min in, max in, min out, max out, each preset from the
    // current static value.
    CustomSeekbar seekbar = new CustomSeekbar(context, null);
    seekbar.configure("Min In", "", 0, 255, minIn);
    seekbar.setListener(new MinInChangeListener(this));
    layout.addView(seekbar);

    seekbar = new CustomSeekbar(context, null);
    seekbar.configure("Max In", "", 0, 255, maxIn);
    seekbar.setListener(new MaxInChangeListener(this));
    layout.addView(seekbar);

    seekbar = new CustomSeekbar(context, null);
    seekbar.configure("Min Out", "", 0, 255, minOut);
    seekbar.setListener(new MinOutChangeListener(this));
    layout.addView(seekbar);

    seekbar = new CustomSeekbar(context, null);
    seekbar.configure("Max Out", "", 0, 255, maxOut);
    seekbar.setListener(new MaxOutChangeListener(this));
    layout.addView(seekbar);

  }
  
  @Override
  public boolean apply (int width, int height, int[] colors, int bgColor) {
    // Keep this identity test in step with isEnabled; when it holds, the native call is skipped
    // and false is returned.
    return
      (! (minIn == 0 && maxIn == 255 && minOut == 0 && maxOut == 255)) &&
      Native.Level(width, height, colors,
                   minIn, maxIn, 100, minOut, maxOut) == 0;
  }

  @Override
  public int getExtent () {
    return 0;
  }

  @Override
  public boolean isEnabled () {
    return 
      (! (minIn == 0 && maxIn == 255 && minOut == 0 && maxOut == 255));
  }
}
