/*
 * On click, empties the preview button and nulls both the external bitmap and its path on the
 * FillTool, so drawFill stops using an image and getParams stores a null path.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.ImageButton;

class DiscardImageClickListener implements View.OnClickListener {
    final FillTool host;
    private final ImageButton preview;

    DiscardImageClickListener(FillTool host, ImageButton preview) {
        this.host = host;
        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        preview.setImageBitmap(null);
        host.externalBitmap = null;
        host.externalImagePath = null;
    }
}
