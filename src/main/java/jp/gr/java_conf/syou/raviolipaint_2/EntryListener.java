package jp.gr.java_conf.syou.raviolipaint_2;

import java.util.HashMap;

/**
 * The type Entry listener.
 */
class EntryListener implements LoadCallback{
	/**
	 * The Activity.
	 */
	final MainActivity activity;

			/**
	 * Instantiates a new Entry listener.
	 *
	 * @param activity the activity
	 */
	EntryListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onResult(Object obj) {

	}

	@Override
	public void onEntryLoaded(String path, String label, int category, HashMap<String, String> data) {
		activity.screen.resetTool();
		// choosing the already selected tool again opens its popup
		if (activity.toolManager.pageName != null && activity.toolManager.pageName.equals(path)) {
			activity.showToolPopup();
		} else {
			activity.toolManager.selectTool(path, label, category, data);
		}
		activity.screen.invalidate();
	}

}
