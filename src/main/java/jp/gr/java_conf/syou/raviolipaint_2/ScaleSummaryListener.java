/*
 * Keeps the screen-scale list preference's summary showing its selected entry whenever that key
 * changes, and ignores every other key.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.SharedPreferences;
import android.preference.ListPreference;

class ScaleSummaryListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final SettingsFragment fragment;

	ScaleSummaryListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	/** {@inheritDoc} */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if (key.equals("prefs_screen_scale")) {
			// This lookup works only once the fragment has loaded its preference XML, which
			// SettingsFragment does in onCreate before it registers this listener.
			ListPreference listPreference = (ListPreference) fragment.findPreference(key);
			listPreference.setSummary(listPreference.getEntry());
		}
	}
}
