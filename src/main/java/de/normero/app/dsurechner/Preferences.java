/*
 * Shows a settings screen built from a layout resource, with three text entries and a
 * keep-screen-on checkbox. Each text entry's summary mirrors its current value, and the checkbox
 * sets the window's keep-screen-on flag. Both are refreshed in onResume and again on each change
 * while the change listener is registered, which is only between onResume and onPause.
 */
package de.normero.app.dsurechner;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private EditTextPreference zielEmail;
	private EditTextPreference vereinsNummer;
	private EditTextPreference mitgliedsNummer;
	private CheckBoxPreference keepscreenon;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);
		// These keys must match the keys in the layout resource and the ones tested in
		// onSharedPreferenceChanged; onResume uses these fields, so the lookups must happen here
		// first.
		zielEmail = (EditTextPreference) getPreferenceScreen().findPreference("zielEmail");
		vereinsNummer = (EditTextPreference) getPreferenceScreen().findPreference("vereinsNummer");
		mitgliedsNummer = (EditTextPreference) getPreferenceScreen().findPreference("mitgliedsNummer");
		keepscreenon = (CheckBoxPreference) getPreferenceScreen().findPreference("keepscreenon");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected  void onResume() {
		super.onResume(); 
		if(keepscreenon.isChecked()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Summaries are set here because changes made while paused reach no listener.
		zielEmail.setSummary(zielEmail.getText().toString());
		vereinsNummer.setSummary(vereinsNummer.getText().toString());
		mitgliedsNummer.setSummary(mitgliedsNummer.getText().toString());
		// Registered here and removed in onPause, so callbacks only arrive while the screen is
		// visible.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected  void onPause() {
		super.onPause(); 
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override 
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the preference whose key changed is updated; any other key is ignored.
		if (key.equals("zielEmail")) {
			zielEmail.setSummary(zielEmail.getText().toString());
		} else if (key.equals("vereinsNummer")) {
			vereinsNummer.setSummary(vereinsNummer.getText().toString());
		} else if (key.equals("mitgliedsNummer")) {
			mitgliedsNummer.setSummary(mitgliedsNummer.getText().toString());
		} else if (key.equals("keepscreenon")) {
			if (keepscreenon.isChecked()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
}
