package jp.gr.java_conf.syou.raviolipaint_2;

import java.util.HashMap;

/**
 * Immutable record of one file entry; extras is shared, not copied.
 */
public class FileRecord {
	public final String title;
	public final String filePath;
	public final int index;
	public final HashMap<String, String> extras;
	
	public FileRecord(String title, String filePath, int index, HashMap<String, String> extras) {
		this.title = title;
		this.filePath = filePath;
		this.index = index;
		this.extras = extras;
	}
}
