/*
 * Spinner listener that stores the selected position as the tone tool's region style, where 1
 * draws a polygon and any other value a rectangle. While the tool is hidden, a selection also
 * unlocks the activity and marks the tool visible.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class RegionStyleListener implements AdapterView.OnItemSelectedListener {

    final ToneTool owner;

    RegionStyleListener(ToneTool tool) {
        owner = tool;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!owner.visible) {
            owner.constraints.getActivity().setLocked(false);
            owner.visible = true;
        }
        owner.regionStyle = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
