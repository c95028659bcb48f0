package jp.gr.java_conf.syou.raviolipaint_2;

import java.util.HashMap;

/**
 * Callback for loading: onEntryLoaded fires for each entry and onResult for the final outcome.
 */
public interface LoadCallback {
	public void onResult(Object result);
	public void onEntryLoaded(String name, String filePath, int inSampleSize, HashMap<String, String> extras);
}
