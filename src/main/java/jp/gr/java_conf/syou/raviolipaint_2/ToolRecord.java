package jp.gr.java_conf.syou.raviolipaint_2;

import java.util.HashMap;

/**
 * Immutable record of one tool entry; params is shared, not copied.
 */
public class ToolRecord {
	public final String key;
	public final String name;
	public final int toolType;
	public final HashMap<String, String> params;
	
	/**
	 * No argument is checked, so any field may be null. params stays shared with the caller.
	 */
	public ToolRecord(String key, String name, int toolType, HashMap<String, String> params) {
		this.key = key;
		this.name = name;
		this.toolType = toolType;
		this.params = params;
	}
}
