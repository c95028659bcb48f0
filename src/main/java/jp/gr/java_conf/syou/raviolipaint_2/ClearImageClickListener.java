/*
 * On click, empties the preview button and nulls the host BucketFillTool's external bitmap and
 * image path, so no external image stays attached.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.ImageButton;

class ClearImageClickListener implements View.OnClickListener {
    final BucketFillTool host;
    private final ImageButton preview;

    ClearImageClickListener(BucketFillTool host, ImageButton preview) {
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
