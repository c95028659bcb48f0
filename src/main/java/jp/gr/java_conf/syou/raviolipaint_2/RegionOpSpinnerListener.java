/*
 * Stores the chosen spinner position as the RegionTool's region operation.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class RegionOpSpinnerListener implements AdapterView.OnItemSelectedListener {
    final RegionTool tool;

    RegionOpSpinnerListener(RegionTool tool) {
        this.tool = tool;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any selection marks the tool as visible before the operation changes.
        if (!tool.visible) { tool.visible = true; }
        // The position is stored as is, so operation numbers follow the spinner's entry order.
        tool.regionOp = position;
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
