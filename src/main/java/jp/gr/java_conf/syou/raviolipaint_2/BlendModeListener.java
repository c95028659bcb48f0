/*
 * Spinner listener that stores the chosen position as the tone tool's blend mode. While the tool
 * is not visible, a selection also unlocks the activity and marks the tool visible.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class BlendModeListener implements AdapterView.OnItemSelectedListener {

    final ToneTool owner;

    BlendModeListener(ToneTool tool) {
        owner = tool;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!owner.visible) {
            owner.constraints.getActivity().setLocked(false);
            owner.visible = true;
        }
        owner.blendMode = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
