/*
 * Callback that applies an image to the given layout.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

public interface ToolListener {
    boolean applyImage(int id,String path, Bitmap bitmap, LinearLayout parent);
}
