/*
 * Stores the selected spinner position as the stroke cap, which drawStroke maps to round (0),
 * square (1) or butt (2).
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class CapSelectListener implements AdapterView.OnItemSelectedListener
{
    final StrokeTool tool;
    
    CapSelectListener(final StrokeTool tool) {
        this.tool = tool;
    }
    
    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        // A selection during an active gesture unlocks the activity and sets visible, so the
        // release that follows draws nothing.
        if (!this.tool.visible) {
            this.tool.controller.getActivity().setLocked(false);
            this.tool.visible = true;
        }
        this.tool.strokeCap = position;
    }
    
    @Override
    public void onNothingSelected(final AdapterView adapterView) {
    }
}
