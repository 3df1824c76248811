/*
 * Settings screen built on the unified preference library. Headers come from pref_header, values
 * are stored in the private shared preferences file "Melvovo.prefs", and every preference summary
 * is bound to its current value.
 */
package br.com.melvovo.android.ui;

import android.content.Context;
import android.os.Bundle;

import br.com.melvovo.android.R;

import net.saik0.android.unifiedpreference.UnifiedPreferenceActivity;
import net.saik0.android.unifiedpreference.UnifiedPreferenceFragment;
import net.saik0.android.unifiedpreference.UnifiedPreferenceUtils;

public class SettingsActivity extends UnifiedPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are set before super.onCreate, so they are already in place when the superclass
		// builds the screen.
		setHeaderRes(R.xml.pref_header);
		setSharedPreferencesName("Melvovo.prefs");
        setSharedPreferencesMode(Context.MODE_PRIVATE);

		super.onCreate(savedInstanceState);
		
		
		
	}
	@Override
    public void onBindPreferenceSummariesToValues() {
        super.onBindPreferenceSummariesToValues();

        // Bind the summaries of the preferences to their values.
        UnifiedPreferenceUtils.bindAllPreferenceSummariesToValues(getPreferenceScreen());
    }
	/**
	 * Adds no members of its own, so all behavior comes from UnifiedPreferenceFragment.
	 */
	public static class NotificationPreferenceFragment extends UnifiedPreferenceFragment {
    }
}
