package jp.gr.java_conf.syou.raviolipaint_2;

import java.util.HashMap;

/**
 * Selects the tool chosen in the tool panel, or opens its popup when it is already selected.
 */
class ToolSelectionListener implements ToolPanelListener{
	/**
	 * The Activity.
	 */
	final MainActivity activity;

			/**
	 * Instantiates a new tool selection listener.
	 *
	 * @param activity the activity
	 */
	ToolSelectionListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onToolDeleted(Object tag) {

	}

	@Override
	public void onToolSelected(String key, String name, int toolType, HashMap<String, String> params) {
		// resetTool runs before both branches, so the tool is reset even when only the popup
		// opens.
		activity.screen.resetTool();
		// choosing the already selected tool again opens its popup
		if (activity.toolManager.pageName != null && activity.toolManager.pageName.equals(key)) {
			activity.showToolPopup();
		} else {
			activity.toolManager.selectTool(key, name, toolType, params);
		}
		activity.screen.invalidate();
	}

}
