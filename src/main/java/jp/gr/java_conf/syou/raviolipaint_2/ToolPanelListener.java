package jp.gr.java_conf.syou.raviolipaint_2;

import java.util.HashMap;

/**
 * Listener of the tool panel: onToolSelected fires when a tool is chosen, onToolDeleted when a tool
 * is dropped on the delete area.
 */
public interface ToolPanelListener {
	/**
	 * tag is the dropped tool button's tag and is passed through untyped.
	 */
	public void onToolDeleted(Object tag);
	/**
	 * key is the tool's page name, and it is compared with the current page to detect a repeated
	 * choice.
	 */
	public void onToolSelected(String key, String name, int toolType, HashMap<String, String> params);
}
