package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the settings (SettingsFragment) as the whole content of the window.
 */
public class PrefsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored activity already holds the fragment.
		if (savedInstanceState == null) {
			// replace rather than add, so the window's content view holds only this
			// SettingsFragment.
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
