/*
 * Stores the selected spinner position as the stroke tool's blend mode: 0 draws over, 1 erases
 * with DST_OUT, and 2 paints only over existing pixels with SRC_ATOP.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class BlendModeSelectListener implements AdapterView.OnItemSelectedListener
{
    final StrokeTool tool;
    
    BlendModeSelectListener(final StrokeTool tool) {
        this.tool = tool;
    }
    
    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        // While a gesture is active (visible false), a selection unlocks the activity and sets
        // visible, so the pending release commits nothing.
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
