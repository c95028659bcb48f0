/*
 * Stores the selected spinner position as the spot tool's path style, after ending any gesture
 * still in progress.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class SpotPathStyleListener implements AdapterView.OnItemSelectedListener {
    final SpotTool tool;

    SpotPathStyleListener(SpotTool spotTool) {
        this.tool = spotTool;
    }

    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        // An active gesture (visible false) is ended by unlocking the activity and setting
        // visible, the same way SpotBlendModeListener does it.
        if (!this.tool.visible) {
            this.tool.controller.getActivity().setLocked(false);
            this.tool.visible = true;
        }
        this.tool.pathStyle = position;
    }

    @Override
    public void onNothingSelected(final AdapterView adapterView) {
    }
}
