/*
 * Stores the selected spinner position as the spot tool's blend mode, after ending any gesture
 * still in progress.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class SpotBlendModeListener implements AdapterView.OnItemSelectedListener {
    final SpotTool tool;

    SpotBlendModeListener(SpotTool spotTool) {
        this.tool = spotTool;
    }

    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        // While visible is false, the activity is unlocked and the tool is marked visible before
        // the mode changes, as the stroke listeners also do.
        if (!this.tool.visible) {
            this.tool.controller.getActivity().setLocked(false);
            this.tool.visible = true;
        }
        this.tool.blendMode = position;
    }

    @Override
    public void onNothingSelected(final AdapterView adapterView) {
    }
}
