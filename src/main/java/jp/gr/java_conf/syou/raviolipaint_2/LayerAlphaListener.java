package jp.gr.java_conf.syou.raviolipaint_2;

import android.widget.SeekBar;

/**
 * Sets the current layer's alpha from the layer panel's seek bar.
 */
class LayerAlphaListener implements android.widget.SeekBar.OnSeekBarChangeListener {
	/**
	 * The Activity.
	 */
	final MainActivity activity;

			/**
	 * Instantiates a new layer alpha listener.
	 *
	 * @param activity the activity
	 */
	LayerAlphaListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
		// Only user moves change the alpha; setProgress calls from code are ignored.
		if (!fromUser) {
			return;
		}
		// Without a project, the move changes nothing.
		if (activity.hasProject()) {
			// Progress goes in as the alpha directly, in the seek bar's range.
			activity.getProject().setLayerAlpha(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		// Redrawing waits until the drag ends, so each progress step only stores the alpha.
		activity.screen.refreshBitmap();
		activity.refreshLayerList();
	}
}
