package jp.gr.java_conf.syou.raviolipaint_2;

import android.widget.CompoundButton;

/**
 * Mirrors the cut checkbox into the tool's copyMode flag.
 */
class CopyModeListener implements CompoundButton.OnCheckedChangeListener {
	final RegionSelectTool tool;
	CopyModeListener(RegionSelectTool tool) {
		this.tool = tool;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		this.tool.copyMode = isChecked;
	}
}
