package jp.gr.java_conf.syou.raviolipaint_2;

import android.widget.CompoundButton;

/**
 * Mirrors the cut checkbox into the tool's cutMode flag.
 */
class CutModeListener implements CompoundButton.OnCheckedChangeListener {
	final RegionSelectTool tool;
	CutModeListener(RegionSelectTool tool) {
		this.tool = tool;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Unchecking clears the flag again; nothing else in the tool changes here.
		this.tool.cutMode = isChecked;
	}
}
