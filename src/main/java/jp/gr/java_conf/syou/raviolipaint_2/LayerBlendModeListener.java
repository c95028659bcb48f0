package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

/**
 * Sets the current layer's blend mode from the layer panel's spinner.
 */
class LayerBlendModeListener implements android.widget.AdapterView.OnItemSelectedListener {
	/**
	 * The Activity.
	 */
	final MainActivity activity;

			/**
	 * Instantiates a new layer blend mode listener.
	 *
	 * @param activity the activity
	 */
	LayerBlendModeListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		// Editing in progress is finished before the blend mode changes, and the layers are
		// redrawn only when setLayerBlendMode reports a change.
		activity.toolManager.finishTool();
		// hasProject is tested first, so getProject is never called when no project is open.
		if (activity.hasProject() && activity.getProject().setLayerBlendMode(pos)) {
			activity.screen.refreshBitmap();
		}
		// The layer list is refreshed on every selection, even with no project or an unchanged
		// mode.
		activity.refreshLayerList();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
