/*
 * Handles a tap on a layer row. It ends the active tool, rolls back any pending edit, makes the
 * tapped layer current, and syncs the list, blend-mode spinner and alpha seek bar to that layer.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

/**
 * The type Layer click listener.
 */
class LayerClickListener implements AdapterView.OnItemClickListener {
	/**
	 * The Activity.
	 */
	final MainActivity activity;

			/**
	 * Instantiates a new Layer click listener.
	 *
	 * @param activity the activity
	 */
	LayerClickListener(MainActivity activity){
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		activity.toolManager.finishTool();
		if (activity.hasProject()) {
			boolean rolledBack = activity.getProject().rollbackEdit();
			// The row id, not pos, is the layer index, because the adapter's getItemId reverses
			// the row order.
			activity.getProject().selectLayer((int)id);
			activity.refreshLayerList();
			if (activity.blendModeSpinner != null) {
				activity.blendModeSpinner.setSelection(activity.getProject().getCurrentBlendMode());
			}
			if (activity.alphaSeekBar != null) {
				activity.alphaSeekBar.setProgress(activity.getProject().getCurrentAlpha());
			}
			if (rolledBack) {
				activity.screen.refreshBitmap();
			}
		}
	}
}
