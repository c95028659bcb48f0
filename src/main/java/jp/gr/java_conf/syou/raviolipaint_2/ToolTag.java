package jp.gr.java_conf.syou.raviolipaint_2;

/**
 * Tag of one tool button: the preference key, the shown name (changes on rename) and the tool id.
 */
class ToolTag {
	final String id;
	String name;
	final int iconSrc;
	
	/**
	 * id is final, so a tag keeps its key across renames while name changes.
	 */
	ToolTag(String id, String name, int iconSrc) {
		this.id = id;
		this.name = name;
		this.iconSrc = iconSrc;
	}
}
