/*
 * When its root view is detached from the window, tears down a colour-matrix tool's option panel:
 * it empties the filter-parameter container and clears every listener that
 * ColorMatrixTool.addControls attached to the panel widgets. addControls captures the widgets,
 * passes them to the constructor and registers this object on the panel root. Attaching is
 * ignored.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;

class ColorMatrixDetachListener implements
		android.view.View.OnAttachStateChangeListener {
	final ColorMatrixTool owner;
	private final android.widget.LinearLayout filterContainer;
	private final android.widget.TextView optionText;
	private final CustomSeekbar radiusBar, intervalBar, densityBar;
	private final CustomSeekbar pressMinBar, pressMaxBar, pressCurveBar,
			hardnessBar;
	private final android.widget.CheckBox pressDensBox, pressSizeBox,
			smoothingBox;
	private final android.widget.Spinner pathStyleSpinner, filterSpinner;

	ColorMatrixDetachListener(ColorMatrixTool owner,
			final android.widget.LinearLayout filterContainer,
			final android.widget.TextView optionText,
			CustomSeekbar radiusBar, CustomSeekbar intervalBar,
			CustomSeekbar densityBar, CustomSeekbar pressMinBar,
			CustomSeekbar pressMaxBar, CustomSeekbar pressCurveBar,
			CustomSeekbar hardnessBar, android.widget.CheckBox pressDensBox,
			android.widget.CheckBox pressSizeBox,
			android.widget.CheckBox smoothingBox,
			android.widget.Spinner pathStyleSpinner,
			android.widget.Spinner filterSpinner) {

		this.owner = owner;
		this.filterContainer = filterContainer;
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
		this.smoothingBox = smoothingBox;
		this.pathStyleSpinner = pathStyleSpinner;
		this.filterSpinner = filterSpinner;
	}

	@Override
	public void onViewAttachedToWindow(View v) {

	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// Unregistering before the cleanup means a reattach of the same root does not trigger
		// another teardown; each addControls call registers a new instance of its own.
		v.removeOnAttachStateChangeListener(this);

		// The container holds the views made by the current filter's buildOptions, which are added
		// in addControls and again on each FilterSpinnerListener selection. Emptying it removes
		// them along with the rest of the panel.
		filterContainer.removeAllViews();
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
		smoothingBox.setOnCheckedChangeListener(null);
		pathStyleSpinner.setOnItemSelectedListener(null);
		filterSpinner.setOnItemSelectedListener(null);
	}

}
