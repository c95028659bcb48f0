/*
 * Shows the app's preference screen and keeps the screen-scale summary current. onCreate loads the
 * XML and sets the starting summary, and the change listener built in the constructor is
 * registered on resume and removed on pause, so summaries follow changes only while the fragment
 * is active.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment {

    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    public SettingsFragment() {
        // A single listener instance is kept so that unregistering removes the same object that
        // was registered.
        listener = new ScaleSummaryListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference);

        ListPreference listPreference = (ListPreference)findPreference("prefs_screen_scale");
        listPreference.setSummary(listPreference.getEntry());
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().
                unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().
                registerOnSharedPreferenceChangeListener(listener);
    }
}
