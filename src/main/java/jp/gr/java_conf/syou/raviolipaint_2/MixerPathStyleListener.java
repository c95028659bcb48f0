/*
 * Spinner listener that stores the selected position as the mixer's pathStyle, unlocking the
 * activity first when the owner is not visible; clearing the selection leaves pathStyle unchanged.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles path style spinner selection updates.
 */
class MixerPathStyleListener implements AdapterView.OnItemSelectedListener {
    final MixerTool owner;

    MixerPathStyleListener(MixerTool owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (!owner.visible) {
            owner.constraints.getActivity().setLocked(false);
            owner.visible = true;
        }
        // The raw position is stored, so the order of the spinner's entries defines the pathStyle
        // values.
        owner.pathStyle = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // No behavior when selection is cleared.
    }
}
