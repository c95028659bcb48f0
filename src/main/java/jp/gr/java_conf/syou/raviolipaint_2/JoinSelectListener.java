/*
 * Stores the selected spinner position as the stroke join, which drawStroke maps to round (0),
 * bevel (1) or miter (2); a miter join also widens the dirty rectangle.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class JoinSelectListener implements AdapterView.OnItemSelectedListener
{
    final StrokeTool tool;
    
    JoinSelectListener(final StrokeTool tool) {
        this.tool = tool;
    }
    
    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        // A selection during an active gesture unlocks the activity and marks the tool visible,
        // which drops that gesture's commit.
        if (!this.tool.visible) {
            this.tool.controller.getActivity().setLocked(false);
            this.tool.visible = true;
        }
        this.tool.strokeJoin = position;
    }
    
    @Override
    public void onNothingSelected(final AdapterView adapterView) {
    }
}
