/*
 * Stores the selected spinner position as the path style: 0 draws freehand, and 1 to 3 rebuild a
 * shape from the press point through drawShape.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class PathStyleSelectListener implements AdapterView.OnItemSelectedListener
{
    final StrokeTool tool;
    
    PathStyleSelectListener(final StrokeTool tool) {
        this.tool = tool;
    }
    
    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        // Changing the style during a gesture unlocks the activity and sets visible, so the
        // half-built path is discarded rather than drawn.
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
