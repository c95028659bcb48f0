package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.TextView;

/**
 * Detach hook for a blur/smudge option panel: when the panel's view leaves the window, every
 * control listener it set is cleared so the widgets stop calling into the tool.
 */
class BlurSmudgeDetachListener implements android.view.View.OnAttachStateChangeListener{
	final BlurSmudgeTool canvas;
	private final TextView optionText;
	private final CustomSeekbar radiusBar, intervalBar, densityBar;
	private final CustomSeekbar pressMinBar, pressMaxBar, pressCurveBar, hardnessBar;
	private final android.widget.CheckBox pressDensBox, pressSizeBox;
	private final android.widget.Spinner pathStyleSpinner;

	BlurSmudgeDetachListener(BlurSmudgeTool canvas, TextView optionText, CustomSeekbar radiusBar, CustomSeekbar intervalBar, CustomSeekbar densityBar, CustomSeekbar pressMinBar, CustomSeekbar pressMaxBar, CustomSeekbar pressCurveBar, CustomSeekbar hardnessBar, android.widget.CheckBox pressDensBox, android.widget.CheckBox pressSizeBox, android.widget.Spinner pathStyleSpinner){
		this.canvas = canvas;
		this.optionText = optionText;
		this.radiusBar = radiusBar;
		this.intervalBar = intervalBar;
		this.densityBar = densityBar;
		this.pressMinBar = pressMinBar;
		this.pressMaxBar = pressMaxBar;
		this.pressCurveBar = pressCurveBar;
		this.hardnessBar = hardnessBar;
		this.pressDensBox = pressDensBox;
		this.pressSizeBox = pressSizeBox;
		this.pathStyleSpinner = pathStyleSpinner;
	}
	
	@Override
	public void onViewAttachedToWindow(View v) {

	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// Unregisters itself first, so this cleanup runs only once per attach of the panel.
		v.removeOnAttachStateChangeListener(this);
		
		optionText.setOnClickListener(null);
		radiusBar.setListener(null);
		intervalBar.setListener(null);
		densityBar.setListener(null);
		pressMinBar.setListener(null);
		pressMaxBar.setListener(null);
		pressCurveBar.setListener(null);
		hardnessBar.setListener(null);
		pressDensBox.setOnCheckedChangeListener(null);
		pressSizeBox.setOnCheckedChangeListener(null);
		pathStyleSpinner.setOnItemSelectedListener(null);
	}
	
}
