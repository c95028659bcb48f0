/*
 * Stores the blend spinner position in FillTool.blendMode, which drawFill reads as DST_OUT for 1,
 * SRC_ATOP for 2 and SRC_OVER for anything else. A hidden tool is unlocked and shown first.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class FillBlendSpinnerListener implements AdapterView.OnItemSelectedListener {
    final FillTool host;
    FillBlendSpinnerListener(FillTool host) {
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
