package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

/**
 * The type Spinner selection listener 2.
 */
class SpinnerSelectionListener2 implements android.widget.AdapterView.OnItemSelectedListener {
	/**
	 * The Activity.
	 */
	final MainActivity activity;

			/**
	 * Instantiates a new Spinner selection listener 2.
	 *
	 * @param activity the activity
	 */
	SpinnerSelectionListener2(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		// Editing in progress is finished before the blend mode changes, and the layers are
		// redrawn only when setLayerBlendMode reports a change.
		activity.toolManager.finishTool();
		if (activity.hasProject() && activity.getProject().setLayerBlendMode(pos)) {
			activity.screen.refreshBitmap();
		}
		activity.refreshLayerList();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
