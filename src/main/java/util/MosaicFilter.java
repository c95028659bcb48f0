/*
 * Pixelates the image natively, using a block size held in a static field that one seekbar edits
 * through MosaicSizeChangeListener.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class MosaicFilter extends Filter {
  /**
   * Defaults to 5 and is passed unchanged to Native.Pixelization.
   */
  static int mosaicSize = 5;

  public MosaicFilter () {}

  @Override
  public String getTitle (Context context) {
    return context.getString(R.string.filter_mozaic);
  }

  @Override
  public void buildOptions (LinearLayout layout, Context context) {
    if (context == null) return;

    CustomSeekbar seekbar = new CustomSeekbar(context, null);
    seekbar.configure(context.getString(R.string.arg_size), "", -2, 98, mosaicSize);
    seekbar.setListener(new MosaicSizeChangeListener(this));
    layout.addView(seekbar);
  }
  
  @Override
  public boolean apply (int width, int height, int colors[], int bgColor) {
    // No neutral value is tested, so every call runs the native code and reports success on 0.
    return Native.Pixelization(width, height, colors, mosaicSize) == 0;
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
