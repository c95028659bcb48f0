/*
 * Stores the chosen spinner position as the tool's regionStyle. If a selection is in progress, it
 * is first abandoned: finishTool is called, visible is reset and the activity is unlocked.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class RegionStyleSpinnerListener implements AdapterView.OnItemSelectedListener {
	final RegionSelectTool tool;
	
	RegionStyleSpinnerListener(RegionSelectTool tool) {
		this.tool = tool;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (!this.tool.visible) {
			// drop the selection in progress
			this.tool.constraints.finishTool();
			this.tool.visible = true;
			this.tool.constraints.getActivity().setLocked(false);
		}
		this.tool.regionStyle = pos;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
