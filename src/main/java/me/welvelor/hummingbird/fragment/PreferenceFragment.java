package me.welvelor.hummingbird.fragment;

import android.os.Bundle;

import me.welvelor.hummingbird.R;

/**
 * The debug settings, kept in the default SharedPreferences: "debug_site" (use the test site) and
 * "push_switch" (start push). MyApplication and MainActivity read them at the start, so a change
 * takes effect from the next start.
 */
public class PreferenceFragment extends android.preference.PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
