/*
 * When the view it is registered on is detached from the window, removes the click, seekbar,
 * checkbox and spinner listeners from a blur/smudge tool's option widgets, so those widgets stop
 * calling back into the tool. The widget references are supplied to the constructor, and attaching
 * does nothing.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.TextView;

class BlurSmudgeDetachListener implements android.view.View.OnAttachStateChangeListener{
	final BlurSmudgeTool owner;
	private final TextView optionText;
	private final CustomSeekbar radiusBar, intervalBar, pressMinBar;
	private final CustomSeekbar pressMaxBar, pressCurveBar, densityBar, hardnessBar;
	private final android.widget.CheckBox pressDensBox, smoothingBox;
	private final android.widget.Spinner pathStyleSpinner;

	BlurSmudgeDetachListener(BlurSmudgeTool owner, TextView optionText, CustomSeekbar radiusBar, CustomSeekbar intervalBar, CustomSeekbar pressMinBar, CustomSeekbar pressMaxBar, CustomSeekbar pressCurveBar, CustomSeekbar densityBar, CustomSeekbar hardnessBar, android.widget.CheckBox pressDensBox, android.widget.CheckBox smoothingBox, android.widget.Spinner pathStyleSpinner){
		this.owner = owner;
		this.optionText = optionText;
		this.radiusBar = radiusBar;
		this.intervalBar = intervalBar;
		this.pressMinBar = pressMinBar;
		this.pressMaxBar = pressMaxBar;
		this.pressCurveBar = pressCurveBar;
		this.densityBar = densityBar;
		this.hardnessBar = hardnessBar;
		this.pressDensBox = pressDensBox;
		this.smoothingBox = smoothingBox;
		this.pathStyleSpinner = pathStyleSpinner;
	}
	
	@Override
	public void onViewAttachedToWindow(View v) {

	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// Unregistering first limits the cleanup to one run per registration, so a later reattach
		// of the same view does not repeat it.
		v.removeOnAttachStateChangeListener(this);
		
		// Each setter is given null, so the widget has no callback to reach the tool through.
		optionText.setOnClickListener(null);
		radiusBar.setListener(null);
		intervalBar.setListener(null);
		pressMinBar.setListener(null);
		pressMaxBar.setListener(null);
		pressCurveBar.setListener(null);
		densityBar.setListener(null);
		hardnessBar.setListener(null);
		pressDensBox.setOnCheckedChangeListener(null);
		smoothingBox.setOnCheckedChangeListener(null);
		pathStyleSpinner.setOnItemSelectedListener(null);
	}
	
}
