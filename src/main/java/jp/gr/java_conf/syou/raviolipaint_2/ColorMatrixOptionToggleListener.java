/*
 * Toggles a colour-matrix panel's advanced section on each click of the option text. It flips the
 * tool's optionsVisible flag, which getParams saves, then shows or hides the pressure-min,
 * pressure-max and pressure-curve bars and the smoothing checkbox to match.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;

class ColorMatrixOptionToggleListener implements android.view.View.OnClickListener {
	final ColorMatrixTool owner;
	private final CustomSeekbar pressMinBar,pressMaxBar,pressCurveBar;
	private final android.widget.CheckBox smoothingBox;
	private final android.widget.TextView optionText;
	ColorMatrixOptionToggleListener(ColorMatrixTool owner, CustomSeekbar pressMinBar, CustomSeekbar pressMaxBar,CustomSeekbar pressCurveBar,android.widget.CheckBox smoothingBox, android.widget.TextView optionText){
		this.owner = owner;
		this.pressMinBar = pressMinBar;
		this.pressMaxBar = pressMaxBar;
		this.pressCurveBar = pressCurveBar;
		this.smoothingBox  = smoothingBox;
		this.optionText = optionText;
	}
	@Override
	public void onClick(View v) {
		owner.optionsVisible = !owner.optionsVisible;
		if (owner.optionsVisible) {
			pressMinBar.setVisibility(android.view.View.VISIBLE);
			pressMaxBar.setVisibility(android.view.View.VISIBLE);
			pressCurveBar.setVisibility(android.view.View.VISIBLE);
			smoothingBox.setVisibility(android.view.View.VISIBLE);
			// Grey text marks the section as open and white marks it as closed, the same colours
			// addControls uses when it first builds the panel.
			optionText.setTextColor(0xffcccccc);
		} else {
			pressMinBar.setVisibility(android.view.View.GONE);
			pressMaxBar.setVisibility(android.view.View.GONE);
			pressCurveBar.setVisibility(android.view.View.GONE);
			smoothingBox.setVisibility(android.view.View.GONE);
			optionText.setTextColor(0xffffffff);
		}
	}
}
