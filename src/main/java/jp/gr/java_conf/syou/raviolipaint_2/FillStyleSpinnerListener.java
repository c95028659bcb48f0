/*
 * Stores the region style spinner position in FillTool.regionStyle, which onTouch uses to pick
 * addShape style 1, a freehand outline for 2, or style 0 for any other value. A hidden tool is
 * unlocked and shown first.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class FillStyleSpinnerListener implements AdapterView.OnItemSelectedListener {
    final FillTool host;

    FillStyleSpinnerListener(FillTool host) {
        this.host = host;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        if (!host.visible) {
            host.constraints.getActivity().setLocked(false);
            host.visible = true;
        }
        host.regionStyle = pos;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
