/*
 * Stores the selected spinner position as the dash style: 0 gives a solid line, and 1 to 9 choose
 * one of the patterns in dashIntervals.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class DashSelectListener implements AdapterView.OnItemSelectedListener
{
    final StrokeTool tool;
    
    DashSelectListener(final StrokeTool tool) {
        this.tool = tool;
    }
    
    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        // Any gesture still in progress is ended first, which unlocks the activity, so its
        // half-built path is never drawn with the new dash.
        if (!this.tool.visible) {
            this.tool.controller.getActivity().setLocked(false);
            this.tool.visible = true;
        }
        this.tool.strokeDash = position;
    }
    
    @Override
    public void onNothingSelected(final AdapterView adapterView) {
    }
}
