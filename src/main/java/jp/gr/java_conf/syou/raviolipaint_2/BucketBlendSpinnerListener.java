/*
 * Handles picks in a BucketFillTool's blend spinner: every pick stores its position in blendMode,
 * and when the tool is not visible the pick first unlocks the activity and marks the tool visible.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class BucketBlendSpinnerListener implements AdapterView.OnItemSelectedListener {
    final BucketFillTool host;

    BucketBlendSpinnerListener(BucketFillTool host) {
        this.host = host;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        if (!host.visible) {
            host.constraints.getActivity().setLocked(false);
            host.visible = true;
        }
        host.blendMode = pos;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
