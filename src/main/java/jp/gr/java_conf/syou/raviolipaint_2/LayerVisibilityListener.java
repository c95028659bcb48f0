package jp.gr.java_conf.syou.raviolipaint_2;

import android.widget.CompoundButton;

/**
 * The type Layer visibility listener.
 */
class LayerVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The Adapter.
	 */
	final LayerListAdapter adapter;
	/**
	 * The real layer index, not the list position.
	 */
	private final int index;

			/**
	 * Instantiates a new Layer visibility listener.
	 *
	 * @param adapter the adapter
	 * @param index   the index
	 */
	LayerVisibilityListener(LayerListAdapter adapter, int index){
		this.adapter = adapter;
		this.index = index;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (adapter.activityRef != null) {
			MainActivity activity = adapter.activityRef.get();
			if (activity != null && activity.hasProject()) {
				// Visibility is changed only while the activity and a project still exist.
				activity.getProject().setLayerVisible(isChecked, index);
				activity.screen.refreshBitmap();
			}
		}

	}
}
