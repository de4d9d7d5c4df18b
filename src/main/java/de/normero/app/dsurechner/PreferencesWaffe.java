/*
 * Settings screen for six numbered weapon slots plus a list that picks the slot in use. Each slot
 * has an active checkbox, a name, a caliber text, three class lists and a second checkbox.
 * onCreate binds every preference by key and hooks the six sub-screens so their dialogs follow the
 * keepscreenon setting. onResume fills the pick list from the active slots, writes all titles and
 * summaries, and registers the activity as change listener; onPause removes it again. Each change
 * callback rebuilds the pick list and slot summaries, refreshes the summary tied to the changed
 * key, and re-locks the active checkbox of the slot in use so it cannot be switched off. The
 * fields only hold references to preference objects, whose values sit in the shared preferences.
 */
package de.normero.app.dsurechner;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Implements the change-listener interface itself, so onResume can register this instance and
 * onPause can remove it. The callback then runs for every key written while the screen is resumed.
 */
public class PreferencesWaffe extends PreferenceActivity implements       //PreferenceScreen für Waffendaten
		OnSharedPreferenceChangeListener {

	/**
	 * Pick list of the slot in use. Its entries are rebuilt from the active slots on every resume
	 * and every change. Its stored values are always one of "Kurzwaffe 1" to "Kurzwaffe 6".
	 */
	private ListPreference verwendete_waffe;

	/**
	 * Sub-screens of slots 1 to 6. Their title is the slot name; their summary shows the caliber,
	 * the second checkbox and whether the slot is inactive.
	 */
	private PreferenceScreen waffe1_preferencescreen;
	private PreferenceScreen waffe2_preferencescreen;
	private PreferenceScreen waffe3_preferencescreen;
	private PreferenceScreen waffe4_preferencescreen;
	private PreferenceScreen waffe5_preferencescreen;
	private PreferenceScreen waffe6_preferencescreen;
	
	/**
	 * A checked box puts its slot into the pick list. The box of the slot currently picked is
	 * disabled, so that slot cannot be switched off while in use.
	 */
	private CheckBoxPreference aktiv_1;
	private CheckBoxPreference aktiv_2;
	private CheckBoxPreference aktiv_3;
	private CheckBoxPreference aktiv_4;
	private CheckBoxPreference aktiv_5;
	private CheckBoxPreference aktiv_6;
	
    /**
     * Slot names, used as sub-screen titles, as their own summaries and as the first part of each
     * pick-list label.
     */
    private EditTextPreference waffenname_1;
    private EditTextPreference waffenname_2;
    private EditTextPreference waffenname_3;
    private EditTextPreference waffenname_4;
    private EditTextPreference waffenname_5;
    private EditTextPreference waffenname_6;
    
    /**
     * Caliber texts, shown in brackets in the pick-list label, in the sub-screen summary and as
     * their own summary.
     */
    private EditTextPreference kaliberk36_1;
    private EditTextPreference kaliberk36_2;
    private EditTextPreference kaliberk36_3;
    private EditTextPreference kaliberk36_4;
    private EditTextPreference kaliberk36_5;
    private EditTextPreference kaliberk36_6;
    
    /**
     * The three class lists per slot (this group and the next two) only have their summary managed
     * here; the pick list does not depend on them.
     */
    private ListPreference klassek36_1;
    private ListPreference klassek36_2;
    private ListPreference klassek36_3;
    private ListPreference klassek36_4;
    private ListPreference klassek36_5;
    private ListPreference klassek36_6;
    
    private ListPreference klassek17_1;
    private ListPreference klassek17_2;
    private ListPreference klassek17_3;
    private ListPreference klassek17_4;
    private ListPreference klassek17_5;
    private ListPreference klassek17_6;
    
    private ListPreference klassekpel_1;
    private ListPreference klassekpel_2;
    private ListPreference klassekpel_3;
    private ListPreference klassekpel_4;
    private ListPreference klassekpel_5;
    private ListPreference klassekpel_6;
    		
    /**
     * Second checkbox per slot. It adds "; LV" to the pick-list label and "; Leuchtpunktvisier" to
     * the sub-screen summary.
     */
    private CheckBoxPreference lvk36_1;
    private CheckBoxPreference lvk36_2;
    private CheckBoxPreference lvk36_3;
    private CheckBoxPreference lvk36_4;
    private CheckBoxPreference lvk36_5;
    private CheckBoxPreference lvk36_6;

    
	/**
	 * Inflates the preference tree and caches references by key. Each lookup result is cast
	 * straight to the expected type, so keys and element types in the preferenceswaffen resource
	 * must match these lines. Listeners are attached once here, while onResume fills in the values
	 * each time the screen shows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) //Vorbereitungen
	{
		super.onCreate(savedInstanceState);
        // Must run before any findPreference call, since the lookups search the tree this
        // inflates.
        addPreferencesFromResource(R.layout.preferenceswaffen);
        verwendete_waffe = (ListPreference) getPreferenceScreen().findPreference("verwendete_waffe");
        
        waffe1_preferencescreen = (PreferenceScreen) getPreferenceScreen().findPreference("waffe1_preferencescreen"); //andere Elemente
        waffe2_preferencescreen = (PreferenceScreen) getPreferenceScreen().findPreference("waffe2_preferencescreen");
        waffe3_preferencescreen = (PreferenceScreen) getPreferenceScreen().findPreference("waffe3_preferencescreen");
        waffe4_preferencescreen = (PreferenceScreen) getPreferenceScreen().findPreference("waffe4_preferencescreen");
        waffe5_preferencescreen = (PreferenceScreen) getPreferenceScreen().findPreference("waffe5_preferencescreen");
        waffe6_preferencescreen = (PreferenceScreen) getPreferenceScreen().findPreference("waffe6_preferencescreen");
        
        // Active checkboxes decide which slots are offered in the pick list.
        aktiv_1 = (CheckBoxPreference) getPreferenceScreen().findPreference("aktiv_1");
        aktiv_2 = (CheckBoxPreference) getPreferenceScreen().findPreference("aktiv_2");
        aktiv_3 = (CheckBoxPreference) getPreferenceScreen().findPreference("aktiv_3");
        aktiv_4 = (CheckBoxPreference) getPreferenceScreen().findPreference("aktiv_4");
        aktiv_5 = (CheckBoxPreference) getPreferenceScreen().findPreference("aktiv_5");
        aktiv_6 = (CheckBoxPreference) getPreferenceScreen().findPreference("aktiv_6");
        
        // Name and caliber fields feed sub-screen titles, summaries and pick-list labels.
        waffenname_1 = (EditTextPreference) getPreferenceScreen().findPreference("waffenname_1");
        waffenname_2 = (EditTextPreference) getPreferenceScreen().findPreference("waffenname_2");
        waffenname_3 = (EditTextPreference) getPreferenceScreen().findPreference("waffenname_3");
        waffenname_4 = (EditTextPreference) getPreferenceScreen().findPreference("waffenname_4");
        waffenname_5 = (EditTextPreference) getPreferenceScreen().findPreference("waffenname_5");
        waffenname_6 = (EditTextPreference) getPreferenceScreen().findPreference("waffenname_6");
        
        kaliberk36_1 = (EditTextPreference) getPreferenceScreen().findPreference("kaliberk36_1");
        kaliberk36_2 = (EditTextPreference) getPreferenceScreen().findPreference("kaliberk36_2");
        kaliberk36_3 = (EditTextPreference) getPreferenceScreen().findPreference("kaliberk36_3");
        kaliberk36_4 = (EditTextPreference) getPreferenceScreen().findPreference("kaliberk36_4");
        kaliberk36_5 = (EditTextPreference) getPreferenceScreen().findPreference("kaliberk36_5");
        kaliberk36_6 = (EditTextPreference) getPreferenceScreen().findPreference("kaliberk36_6");
        
        // Three class lists per slot, bound here so their summaries can mirror the stored choice.
        klassek36_1 = (ListPreference) getPreferenceScreen().findPreference("klassek36_1");
        klassek36_2 = (ListPreference) getPreferenceScreen().findPreference("klassek36_2");
        klassek36_3 = (ListPreference) getPreferenceScreen().findPreference("klassek36_3");
        klassek36_4 = (ListPreference) getPreferenceScreen().findPreference("klassek36_4");
        klassek36_5 = (ListPreference) getPreferenceScreen().findPreference("klassek36_5");
        klassek36_6 = (ListPreference) getPreferenceScreen().findPreference("klassek36_6");
        
        klassek17_1 = (ListPreference) getPreferenceScreen().findPreference("klassek17_1");
        klassek17_2 = (ListPreference) getPreferenceScreen().findPreference("klassek17_2");
        klassek17_3 = (ListPreference) getPreferenceScreen().findPreference("klassek17_3");
        klassek17_4 = (ListPreference) getPreferenceScreen().findPreference("klassek17_4");
        klassek17_5 = (ListPreference) getPreferenceScreen().findPreference("klassek17_5");
        klassek17_6 = (ListPreference) getPreferenceScreen().findPreference("klassek17_6");
        
        klassekpel_1 = (ListPreference) getPreferenceScreen().findPreference("klassekpel_1");
        klassekpel_2 = (ListPreference) getPreferenceScreen().findPreference("klassekpel_2");
        klassekpel_3 = (ListPreference) getPreferenceScreen().findPreference("klassekpel_3");
        klassekpel_4 = (ListPreference) getPreferenceScreen().findPreference("klassekpel_4");
        klassekpel_5 = (ListPreference) getPreferenceScreen().findPreference("klassekpel_5");
        klassekpel_6 = (ListPreference) getPreferenceScreen().findPreference("klassekpel_6");


        
        // Second checkbox per slot, read when labels and sub-screen summaries are built.
        lvk36_1 = (CheckBoxPreference) getPreferenceScreen().findPreference("lvk36_1");
        lvk36_2 = (CheckBoxPreference) getPreferenceScreen().findPreference("lvk36_2");
        lvk36_3 = (CheckBoxPreference) getPreferenceScreen().findPreference("lvk36_3");
        lvk36_4 = (CheckBoxPreference) getPreferenceScreen().findPreference("lvk36_4");
        lvk36_5 = (CheckBoxPreference) getPreferenceScreen().findPreference("lvk36_5");
        lvk36_6 = (CheckBoxPreference) getPreferenceScreen().findPreference("lvk36_6");
        
        // Runs when slot 1's sub-screen is opened. The flag goes onto the sub-screen's own dialog
        // window, which is separate from the activity window handled in onResume. Returning false
        // leaves the click unhandled, so the default click handling still runs.
        waffe1_preferencescreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                    // Read on every click rather than cached, so a change to keepscreenon takes
                    // effect the next time a sub-screen opens.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    PreferenceScreen datenblatt_pref_screen = (PreferenceScreen) preference;
                    // A missing key counts as false, so the flag is only added once the option was
                    // stored as true.
                    if (sharedPreferences.getBoolean("keepscreenon", false) == true) {
                            datenblatt_pref_screen.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                            datenblatt_pref_screen.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    return false;
            }
        });
    // Same listener for slot 2. The six blocks differ only in the sub-screen they are attached to,
    // so a change to one needs the same change in the others.
    waffe2_preferencescreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        
        @Override
        public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                PreferenceScreen datenblatt_pref_screen = (PreferenceScreen) preference;
                if (sharedPreferences.getBoolean("keepscreenon", false) == true) {
                        datenblatt_pref_screen.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                        datenblatt_pref_screen.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                return false;
        }
});
    // Slot 3 copy of the listener above.
    waffe3_preferencescreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        
        @Override
        public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                PreferenceScreen datenblatt_pref_screen = (PreferenceScreen) preference;
                if (sharedPreferences.getBoolean("keepscreenon", false) == true) {
                        datenblatt_pref_screen.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                        datenblatt_pref_screen.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                return false;
        }
});
    // Slot 4 copy of the listener above.
    waffe4_preferencescreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        
        @Override
        public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                PreferenceScreen datenblatt_pref_screen = (PreferenceScreen) preference;
                if (sharedPreferences.getBoolean("keepscreenon", false) == true) {
                        datenblatt_pref_screen.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                        datenblatt_pref_screen.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                return false;
        }
});
    // Slot 5 copy of the listener above.
    waffe5_preferencescreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        
        @Override
        public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                PreferenceScreen datenblatt_pref_screen = (PreferenceScreen) preference;
                if (sharedPreferences.getBoolean("keepscreenon", false) == true) {
                        datenblatt_pref_screen.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                        datenblatt_pref_screen.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                return false;
        }
});
    // Slot 6 copy of the listener above.
    waffe6_preferencescreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        
        @Override
        public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                PreferenceScreen datenblatt_pref_screen = (PreferenceScreen) preference;
                if (sharedPreferences.getBoolean("keepscreenon", false) == true) {
                        datenblatt_pref_screen.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                        datenblatt_pref_screen.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                return false;
        }
});
	}
	/**
	 * Brings every displayed value in line with the stored settings each time the screen comes to
	 * the front. Order matters: window flag, pick list, its summary, titles and name summaries,
	 * lock of the slot in use, checkbox hints, slot summaries, class summaries, and last the
	 * listener registration.
	 */
	@Override
	protected void onResume() //beim Aufruf
	{
		super.onResume();
		// Applies keepscreenon to the activity window. The else branch clears the flag, so
		// switching the option off takes effect on the next resume.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (sharedPreferences.getBoolean("keepscreenon", false) == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// The first pass counts checked active boxes so both arrays can be sized exactly; the
		// second pass fills them in slot order. Example: with slots 2 and 5 checked, anzahl_aktiv
		// is 2, index 0 belongs to slot 2 and index 1 to slot 5.
		int anzahl_aktiv = 0;
		if(aktiv_1.isChecked()==true) {anzahl_aktiv++;}
		if(aktiv_2.isChecked()==true) {anzahl_aktiv++;}
		if(aktiv_3.isChecked()==true) {anzahl_aktiv++;}
		if(aktiv_4.isChecked()==true) {anzahl_aktiv++;}
		if(aktiv_5.isChecked()==true) {anzahl_aktiv++;}
		if(aktiv_6.isChecked()==true) {anzahl_aktiv++;}
		// Entries hold the visible labels and entryValues the stored values. Both share the index
		// count, so label i and value i always describe the same slot. With no slot active, both
		// arrays are empty.
		CharSequence[] entries = new CharSequence[anzahl_aktiv];
		CharSequence[] entryValues = new CharSequence[anzahl_aktiv];
		int count = 0;
		// Each label is the name, then the caliber in brackets, with "; LV" added inside the
		// brackets when the second checkbox is set. Example: name Alpha, caliber 9mm, box set
		// gives "Alpha [9mm; LV]" with value "Kurzwaffe 1". Each slot has its own suffix variable,
		// so one slot's suffix never carries into the next.
		String temp_lvk36_waffe_1 = "";
		if(aktiv_1.isChecked()==true) {if(lvk36_1.isChecked()==true) {temp_lvk36_waffe_1="; LV";};entries[count] = waffenname_1.getText().toString()+" [" +kaliberk36_1.getText().toString()+temp_lvk36_waffe_1+"]"; entryValues[count]="Kurzwaffe 1";count++;}
		String temp_lvk36_waffe_2 = "";
		if(aktiv_2.isChecked()==true) {if(lvk36_2.isChecked()==true) {temp_lvk36_waffe_2="; LV";};entries[count] = waffenname_2.getText().toString()+" [" +kaliberk36_2.getText().toString()+temp_lvk36_waffe_2+"]"; entryValues[count]="Kurzwaffe 2";count++;}
		String temp_lvk36_waffe_3 = "";
		if(aktiv_3.isChecked()==true) {if(lvk36_3.isChecked()==true) {temp_lvk36_waffe_3="; LV";};entries[count] = waffenname_3.getText().toString()+" [" +kaliberk36_3.getText().toString()+temp_lvk36_waffe_3+"]"; entryValues[count]="Kurzwaffe 3";count++;}
		String temp_lvk36_waffe_4 = "";
		if(aktiv_4.isChecked()==true) {if(lvk36_4.isChecked()==true) {temp_lvk36_waffe_4="; LV";};entries[count] = waffenname_4.getText().toString()+" [" +kaliberk36_4.getText().toString()+temp_lvk36_waffe_4+"]"; entryValues[count]="Kurzwaffe 4";count++;}
		String temp_lvk36_waffe_5 = "";
		if(aktiv_5.isChecked()==true) {if(lvk36_5.isChecked()==true) {temp_lvk36_waffe_5="; LV";};entries[count] = waffenname_5.getText().toString()+" [" +kaliberk36_5.getText().toString()+temp_lvk36_waffe_5+"]"; entryValues[count]="Kurzwaffe 5";count++;}
		String temp_lvk36_waffe_6 = "";
		if(aktiv_6.isChecked()==true) {if(lvk36_6.isChecked()==true) {temp_lvk36_waffe_6="; LV";};entries[count] = waffenname_6.getText().toString()+" [" +kaliberk36_6.getText().toString()+temp_lvk36_waffe_6+"]"; entryValues[count]="Kurzwaffe 6";count++;}

		// Replacing the entries does not change the stored value. It only changes which values the
		// list can resolve to a label.
		verwendete_waffe.setEntries(entries);
		verwendete_waffe.setEntryValues(entryValues);
		
		// getEntry() looks up the stored value among the new entryValues and returns null when
		// that slot is no longer offered. toString() then throws, and the catch shows a short
		// notice instead. No new summary is set in that case, so the previous one stays on screen.
		try
			{
				verwendete_waffe.setSummary(verwendete_waffe.getEntry().toString());
			}
		catch(Exception e)
			{
				Toast.makeText(getBaseContext(), "Die gewählte Waffe ist nicht aktiviert. Bitte wählen Sie eine aktive Waffe aus!",Toast.LENGTH_SHORT).show();
			}
		
		
		
		 // Sub-screen titles follow the stored names for every slot, active or not.
		 waffe1_preferencescreen.setTitle(waffenname_1.getText().toString());
	        waffe2_preferencescreen.setTitle(waffenname_2.getText().toString());
	        waffe3_preferencescreen.setTitle(waffenname_3.getText().toString());
	        waffe4_preferencescreen.setTitle(waffenname_4.getText().toString());
	        waffe5_preferencescreen.setTitle(waffenname_5.getText().toString());
	        waffe6_preferencescreen.setTitle(waffenname_6.getText().toString());
	        
	        // Name fields show their own text as summary, so the value is visible without opening
	        // the edit dialog.
	        waffenname_1.setSummary(waffenname_1.getText().toString());
	        waffenname_2.setSummary(waffenname_2.getText().toString());
	        waffenname_3.setSummary(waffenname_3.getText().toString());
	        waffenname_4.setSummary(waffenname_4.getText().toString());
	        waffenname_5.setSummary(waffenname_5.getText().toString());
	        waffenname_6.setSummary(waffenname_6.getText().toString());
	        

	        // The stored value of the pick list names the slot in use. The chain below disables
	        // that slot's active checkbox and enables the other five. A value matching none of the
	        // six leaves all enabled states as they were.
	        String waffe_in_bearbeitung = verwendete_waffe.getValue();
	        
	        if(waffe_in_bearbeitung.equals("Kurzwaffe 1")){aktiv_1.setEnabled(false);aktiv_2.setEnabled(true);aktiv_3.setEnabled(true);aktiv_4.setEnabled(true);aktiv_5.setEnabled(true);aktiv_6.setEnabled(true);}
	        else
	        {if(waffe_in_bearbeitung.equals("Kurzwaffe 2")){aktiv_1.setEnabled(true);aktiv_2.setEnabled(false);aktiv_3.setEnabled(true);aktiv_4.setEnabled(true);aktiv_5.setEnabled(true);aktiv_6.setEnabled(true);}
	        else
	        {if(waffe_in_bearbeitung.equals("Kurzwaffe 3")){aktiv_1.setEnabled(true);aktiv_2.setEnabled(true);aktiv_3.setEnabled(false);aktiv_4.setEnabled(true);aktiv_5.setEnabled(true);aktiv_6.setEnabled(true);}
	        else
	        {if(waffe_in_bearbeitung.equals("Kurzwaffe 4")){aktiv_1.setEnabled(true);aktiv_2.setEnabled(true);aktiv_3.setEnabled(true);aktiv_4.setEnabled(false);aktiv_5.setEnabled(true);aktiv_6.setEnabled(true);}
	        else
	        {if(waffe_in_bearbeitung.equals("Kurzwaffe 5")){aktiv_1.setEnabled(true);aktiv_2.setEnabled(true);aktiv_3.setEnabled(true);aktiv_4.setEnabled(true);aktiv_5.setEnabled(false);aktiv_6.setEnabled(true);}
	        else
	        {if(waffe_in_bearbeitung.equals("Kurzwaffe 6")){aktiv_1.setEnabled(true);aktiv_2.setEnabled(true);aktiv_3.setEnabled(true);aktiv_4.setEnabled(true);aktiv_5.setEnabled(true);aktiv_6.setEnabled(false);}
	        }}}}}
	        
	        // These hints follow the enabled state just set, so they must stay after the chain. An
	        // enabled box gets the general hint; the disabled one says it cannot be switched off
	        // because it is in use.
	        if(aktiv_1.isEnabled() ==true){aktiv_1.setSummary("Gibt an, ob die Waffe für Disziplinen genutzt werden kann.");}else{aktiv_1.setSummary("Waffe kann nicht deaktiviert werden, da sie verwendet wird.");}
	        if(aktiv_2.isEnabled() ==true){aktiv_2.setSummary("Gibt an, ob die Waffe für Disziplinen genutzt werden kann.");}else{aktiv_2.setSummary("Waffe kann nicht deaktiviert werden, da sie verwendet wird.");}
	        if(aktiv_3.isEnabled() ==true){aktiv_3.setSummary("Gibt an, ob die Waffe für Disziplinen genutzt werden kann.");}else{aktiv_3.setSummary("Waffe kann nicht deaktiviert werden, da sie verwendet wird.");}
	        if(aktiv_4.isEnabled() ==true){aktiv_4.setSummary("Gibt an, ob die Waffe für Disziplinen genutzt werden kann.");}else{aktiv_4.setSummary("Waffe kann nicht deaktiviert werden, da sie verwendet wird.");}
	        if(aktiv_5.isEnabled() ==true){aktiv_5.setSummary("Gibt an, ob die Waffe für Disziplinen genutzt werden kann.");}else{aktiv_5.setSummary("Waffe kann nicht deaktiviert werden, da sie verwendet wird.");}
	        if(aktiv_6.isEnabled() ==true){aktiv_6.setSummary("Gibt an, ob die Waffe für Disziplinen genutzt werden kann.");}else{aktiv_6.setSummary("Waffe kann nicht deaktiviert werden, da sie verwendet wird.");}
	        
	        // Sub-screen summary: the caliber, then "; Leuchtpunktvisier" when the second checkbox
	        // is set, with "Deaktiviert; " in front for an inactive slot. Example: inactive slot,
	        // caliber 9mm, box set gives "Deaktiviert; 9mm; Leuchtpunktvisier".
	        String temp_lv_1; 
	        if(lvk36_1.isChecked()==true) {temp_lv_1="; Leuchtpunktvisier";}else{temp_lv_1="";}
	        if(aktiv_1.isChecked()==false)
	        {waffe1_preferencescreen.setSummary("Deaktiviert; "+kaliberk36_1.getText().toString()+temp_lv_1);}else
	        {waffe1_preferencescreen.setSummary(kaliberk36_1.getText().toString()+temp_lv_1);}
	        String temp_lv_2; 
	        if(lvk36_2.isChecked()==true) {temp_lv_2="; Leuchtpunktvisier";}else{temp_lv_2="";}
	        if(aktiv_2.isChecked()==false)
	        {waffe2_preferencescreen.setSummary("Deaktiviert; "+kaliberk36_2.getText().toString()+temp_lv_2);}else
	        {waffe2_preferencescreen.setSummary(kaliberk36_2.getText().toString()+temp_lv_2);}
	        String temp_lv_3; 
	        if(lvk36_3.isChecked()==true) {temp_lv_3="; Leuchtpunktvisier";}else{temp_lv_3="";}
	        if(aktiv_3.isChecked()==false)
	        {waffe3_preferencescreen.setSummary("Deaktiviert; "+kaliberk36_3.getText().toString()+temp_lv_3);}else
	        {waffe3_preferencescreen.setSummary(kaliberk36_3.getText().toString()+temp_lv_3);}
	        String temp_lv_4; 
	        if(lvk36_4.isChecked()==true) {temp_lv_4="; Leuchtpunktvisier";}else{temp_lv_4="";}
	        if(aktiv_4.isChecked()==false)
	        {waffe4_preferencescreen.setSummary("Deaktiviert; "+kaliberk36_4.getText().toString()+temp_lv_4);}else
	        {waffe4_preferencescreen.setSummary(kaliberk36_4.getText().toString()+temp_lv_4);}
	        String temp_lv_5; 
	        if(lvk36_5.isChecked()==true) {temp_lv_5="; Leuchtpunktvisier";}else{temp_lv_5="";}
	        if(aktiv_5.isChecked()==false)
	        {waffe5_preferencescreen.setSummary("Deaktiviert; "+kaliberk36_5.getText().toString()+temp_lv_5);}else
	        {waffe5_preferencescreen.setSummary(kaliberk36_5.getText().toString()+temp_lv_5);}
	        String temp_lv_6; 
	        if(lvk36_6.isChecked()==true) {temp_lv_6="; Leuchtpunktvisier";}else{temp_lv_6="";}
	        if(aktiv_6.isChecked()==false)
	        {waffe6_preferencescreen.setSummary("Deaktiviert; "+kaliberk36_6.getText().toString()+temp_lv_6);}else
	        {waffe6_preferencescreen.setSummary(kaliberk36_6.getText().toString()+temp_lv_6);}
	        
	        
	        // Caliber fields, like the names, show their own text as summary.
	        kaliberk36_1.setSummary(kaliberk36_1.getText().toString());
	        kaliberk36_2.setSummary(kaliberk36_2.getText().toString());
	        kaliberk36_3.setSummary(kaliberk36_3.getText().toString());
	        kaliberk36_4.setSummary(kaliberk36_4.getText().toString());
	        kaliberk36_5.setSummary(kaliberk36_5.getText().toString());
	        kaliberk36_6.setSummary(kaliberk36_6.getText().toString());
	        
	        // Each class list shows the label of its stored choice. getEntry() resolves the stored
	        // value against that list's entries, so each of these 18 lists needs a stored value
	        // that appears among its entries.
	        klassek36_1.setSummary(klassek36_1.getEntry().toString());
	        klassek36_2.setSummary(klassek36_2.getEntry().toString());
	        klassek36_3.setSummary(klassek36_3.getEntry().toString());
	        klassek36_4.setSummary(klassek36_4.getEntry().toString());
	        klassek36_5.setSummary(klassek36_5.getEntry().toString());
	        klassek36_6.setSummary(klassek36_6.getEntry().toString());
	        
	        klassek17_1.setSummary(klassek17_1.getEntry().toString());
	        klassek17_2.setSummary(klassek17_2.getEntry().toString());
	        klassek17_3.setSummary(klassek17_3.getEntry().toString());
	        klassek17_4.setSummary(klassek17_4.getEntry().toString());
	        klassek17_5.setSummary(klassek17_5.getEntry().toString());
	        klassek17_6.setSummary(klassek17_6.getEntry().toString());
	        
	        klassekpel_1.setSummary(klassekpel_1.getEntry().toString());
	        klassekpel_2.setSummary(klassekpel_2.getEntry().toString());
	        klassekpel_3.setSummary(klassekpel_3.getEntry().toString());
	        klassekpel_4.setSummary(klassekpel_4.getEntry().toString());
	        klassekpel_5.setSummary(klassekpel_5.getEntry().toString());
	        klassekpel_6.setSummary(klassekpel_6.getEntry().toString());
	        
		
		// Registered last, after all views are filled. From here until onPause, every write to
		// these preferences calls onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	/**
	 * Pairs with the registration in onResume, so no change callbacks reach the activity while it
	 * is not in the foreground.
	 */
	@Override
	protected void onPause() //beim Verlassen
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Called with the key that was written. Work common to all keys runs first: pick list, slot
	 * summaries and pick-list summary. Then one branch of the key chain refreshes the summary tied
	 * to that key. Last, the lock and checkbox hints are recomputed, since a new pick moves the
	 * lock to another slot.
	 */
	@Override //wenn sich eine Einstellung ändert
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{

		// Same counting and filling as in onResume. It is repeated here because toggling an active
		// box, renaming a slot or changing a caliber all change the labels or the set of offered
		// slots.
		int anzahl_aktiv = 0;
		if(aktiv_1.isChecked()==true) {anzahl_aktiv++;}
		if(aktiv_2.isChecked()==true) {anzahl_aktiv++;}
		if(aktiv_3.isChecked()==true) {anzahl_aktiv++;}
		if(aktiv_4.isChecked()==true) {anzahl_aktiv++;}
		if(aktiv_5.isChecked()==true) {anzahl_aktiv++;}
		if(aktiv_6.isChecked()==true) {anzahl_aktiv++;}
		CharSequence[] entries = new CharSequence[anzahl_aktiv];
		CharSequence[] entryValues = new CharSequence[anzahl_aktiv];
		int count = 0;
		// Labels are built as in onResume; without the second checkbox the example reads "Alpha
		// [9mm]".
		String temp_lvk36_waffe_1 = "";
		if(aktiv_1.isChecked()==true) {if(lvk36_1.isChecked()==true) {temp_lvk36_waffe_1="; LV";};entries[count] = waffenname_1.getText().toString()+" [" +kaliberk36_1.getText().toString()+temp_lvk36_waffe_1+"]"; entryValues[count]="Kurzwaffe 1";count++;}
		String temp_lvk36_waffe_2 = "";
		if(aktiv_2.isChecked()==true) {if(lvk36_2.isChecked()==true) {temp_lvk36_waffe_2="; LV";};entries[count] = waffenname_2.getText().toString()+" [" +kaliberk36_2.getText().toString()+temp_lvk36_waffe_2+"]"; entryValues[count]="Kurzwaffe 2";count++;}
		String temp_lvk36_waffe_3 = "";
		if(aktiv_3.isChecked()==true) {if(lvk36_3.isChecked()==true) {temp_lvk36_waffe_3="; LV";};entries[count] = waffenname_3.getText().toString()+" [" +kaliberk36_3.getText().toString()+temp_lvk36_waffe_3+"]"; entryValues[count]="Kurzwaffe 3";count++;}
		String temp_lvk36_waffe_4 = "";
		if(aktiv_4.isChecked()==true) {if(lvk36_4.isChecked()==true) {temp_lvk36_waffe_4="; LV";};entries[count] = waffenname_4.getText().toString()+" [" +kaliberk36_4.getText().toString()+temp_lvk36_waffe_4+"]"; entryValues[count]="Kurzwaffe 4";count++;}
		String temp_lvk36_waffe_5 = "";
		if(aktiv_5.isChecked()==true) {if(lvk36_5.isChecked()==true) {temp_lvk36_waffe_5="; LV";};entries[count] = waffenname_5.getText().toString()+" [" +kaliberk36_5.getText().toString()+temp_lvk36_waffe_5+"]"; entryValues[count]="Kurzwaffe 5";count++;}
		String temp_lvk36_waffe_6 = "";
		if(aktiv_6.isChecked()==true) {if(lvk36_6.isChecked()==true) {temp_lvk36_waffe_6="; LV";};entries[count] = waffenname_6.getText().toString()+" [" +kaliberk36_6.getText().toString()+temp_lvk36_waffe_6+"]"; entryValues[count]="Kurzwaffe 6";count++;}

		// Unlike onResume, no summary is set right after the entries change. That happens further
		// down, once the slot summaries are done.
		verwendete_waffe.setEntries(entries);
		verwendete_waffe.setEntryValues(entryValues);
		
	        // Sub-screen summaries are rebuilt for all six slots on any key, so toggling an active
	        // or second checkbox shows up at once in the parent list.
	        String temp_lv_1; 
	        if(lvk36_1.isChecked()==true) {temp_lv_1="; Leuchtpunktvisier";}else{temp_lv_1="";}
	        if(aktiv_1.isChecked()==false)
	        {waffe1_preferencescreen.setSummary("Deaktiviert; "+kaliberk36_1.getText().toString()+temp_lv_1);}else
	        {waffe1_preferencescreen.setSummary(kaliberk36_1.getText().toString()+temp_lv_1);}
	        String temp_lv_2; 
	        if(lvk36_2.isChecked()==true) {temp_lv_2="; Leuchtpunktvisier";}else{temp_lv_2="";}
	        if(aktiv_2.isChecked()==false)
	        {waffe2_preferencescreen.setSummary("Deaktiviert; "+kaliberk36_2.getText().toString()+temp_lv_2);}else
	        {waffe2_preferencescreen.setSummary(kaliberk36_2.getText().toString()+temp_lv_2);}
	        String temp_lv_3; 
	        if(lvk36_3.isChecked()==true) {temp_lv_3="; Leuchtpunktvisier";}else{temp_lv_3="";}
	        if(aktiv_3.isChecked()==false)
	        {waffe3_preferencescreen.setSummary("Deaktiviert; "+kaliberk36_3.getText().toString()+temp_lv_3);}else
	        {waffe3_preferencescreen.setSummary(kaliberk36_3.getText().toString()+temp_lv_3);}
	        String temp_lv_4; 
	        if(lvk36_4.isChecked()==true) {temp_lv_4="; Leuchtpunktvisier";}else{temp_lv_4="";}
	        if(aktiv_4.isChecked()==false)
	        {waffe4_preferencescreen.setSummary("Deaktiviert; "+kaliberk36_4.getText().toString()+temp_lv_4);}else
	        {waffe4_preferencescreen.setSummary(kaliberk36_4.getText().toString()+temp_lv_4);}
	        String temp_lv_5; 
	        if(lvk36_5.isChecked()==true) {temp_lv_5="; Leuchtpunktvisier";}else{temp_lv_5="";}
	        if(aktiv_5.isChecked()==false)
	        {waffe5_preferencescreen.setSummary("Deaktiviert; "+kaliberk36_5.getText().toString()+temp_lv_5);}else
	        {waffe5_preferencescreen.setSummary(kaliberk36_5.getText().toString()+temp_lv_5);}
	        String temp_lv_6; 
	        if(lvk36_6.isChecked()==true) {temp_lv_6="; Leuchtpunktvisier";}else{temp_lv_6="";}
	        if(aktiv_6.isChecked()==false)
	        {waffe6_preferencescreen.setSummary("Deaktiviert; "+kaliberk36_6.getText().toString()+temp_lv_6);}else
	        {waffe6_preferencescreen.setSummary(kaliberk36_6.getText().toString()+temp_lv_6);}
		
		// Setting a throwaway summary first means the next call always differs from the stored
		// one. Preference.setSummary only redraws when the text changes, so this forces a refresh
		// even when the chosen label reads the same. While the chosen weapon is not active,
		// getEntry() is null (see onResume) and the summary stays empty.
		verwendete_waffe.setSummary("x");
		verwendete_waffe.setSummary(verwendete_waffe.getEntry());
        
		
       // Exactly one branch of this else-if chain runs per key. Keys without a branch, such as
       // each slot's active and second checkbox, get only the common updates above and the lock
       // below.
       if (key.equals("verwendete_waffe")) 
		{
			// Shows the label of the newly picked slot.
			verwendete_waffe.setSummary(verwendete_waffe.getEntry());
		}else
        if (key.equals("waffenname_1")) 
		{
        	// A renamed slot changes its label in the pick list, so the pick-list summary is set
        	// twice, in the same way as above, to redraw it. The sub-screen title and the name
        	// summary then take the new text.
        	verwendete_waffe.setSummary("x");
        	verwendete_waffe.setSummary(verwendete_waffe.getEntry());
        	waffe1_preferencescreen.setTitle(waffenname_1.getText().toString());
        	waffenname_1.setSummary(waffenname_1.getText().toString());
		}else
	    if (key.equals("waffenname_2")) 
		{
	    	// Slots 2 to 6 repeat the slot 1 branch with their own preferences.
	    	verwendete_waffe.setSummary("x");
        	verwendete_waffe.setSummary(verwendete_waffe.getEntry());
	    	waffe2_preferencescreen.setTitle(waffenname_2.getText().toString());
        	waffenname_2.setSummary(waffenname_2.getText().toString());
		}else
	    if (key.equals("waffenname_3")) 
		{
	    	verwendete_waffe.setSummary("x");
        	verwendete_waffe.setSummary(verwendete_waffe.getEntry());
	    	waffe3_preferencescreen.setTitle(waffenname_3.getText().toString());
        	waffenname_3.setSummary(waffenname_3.getText().toString());
		}else
	    if (key.equals("waffenname_4")) 
		{
	    	verwendete_waffe.setSummary("x");
	    	verwendete_waffe.setSummary(verwendete_waffe.getEntry());
	    	waffe4_preferencescreen.setTitle(waffenname_4.getText().toString());
	    	waffenname_4.setSummary(waffenname_4.getText().toString());
		}else
		if (key.equals("waffenname_5")) 
		{
			verwendete_waffe.setSummary("x");
	    	verwendete_waffe.setSummary(verwendete_waffe.getEntry());
	    	waffe5_preferencescreen.setTitle(waffenname_5.getText().toString());
	    	waffenname_5.setSummary(waffenname_5.getText().toString());	
			}else
		if (key.equals("waffenname_6")) 
				{
				verwendete_waffe.setSummary("x");
		    	verwendete_waffe.setSummary(verwendete_waffe.getEntry());
		    	waffe6_preferencescreen.setTitle(waffenname_6.getText().toString());
		    	waffenname_6.setSummary(waffenname_6.getText().toString());
					}else
	    if (key.equals("kaliberk36_1")) 
		{
	    	// A caliber change also alters its slot's pick-list label. Here that summary is set
	    	// once, without the throwaway value, and the caliber field then shows its new text.
	    	verwendete_waffe.setSummary(verwendete_waffe.getEntry());
	    	kaliberk36_1.setSummary(kaliberk36_1.getText().toString());
		}else
	    if (key.equals("kaliberk36_2")) 
		{
	    	verwendete_waffe.setSummary(verwendete_waffe.getEntry());
	    	kaliberk36_2.setSummary(kaliberk36_2.getText().toString());
		}else
	    if (key.equals("kaliberk36_3")) 
		{
	    	verwendete_waffe.setSummary(verwendete_waffe.getEntry());
	        kaliberk36_3.setSummary(kaliberk36_3.getText().toString());
		}else
	    if (key.equals("kaliberk36_4")) 
		{
	    	verwendete_waffe.setSummary(verwendete_waffe.getEntry());
		    kaliberk36_4.setSummary(kaliberk36_4.getText().toString());
		}else
	    if (key.equals("kaliberk36_5")) 
		{
	    	verwendete_waffe.setSummary(verwendete_waffe.getEntry());
		    kaliberk36_5.setSummary(kaliberk36_5.getText().toString());
		}else
		if (key.equals("kaliberk36_6")) 
			{
			verwendete_waffe.setSummary(verwendete_waffe.getEntry());
			kaliberk36_6.setSummary(kaliberk36_6.getText().toString());
			}else
	    if (key.equals("klassek36_1")) 
		{
		    // Class-list branches touch only their own summary. As in onResume, getEntry() must
		    // resolve the new value among that list's entries.
		    klassek36_1.setSummary(klassek36_1.getEntry().toString());
		}else
		if (key.equals("klassek36_2")) 
		{
			klassek36_2.setSummary(klassek36_2.getEntry().toString());
		}else
		if (key.equals("klassek36_3")) 
		{
			klassek36_3.setSummary(klassek36_3.getEntry().toString());
		}else
		if (key.equals("klassek36_4")) 
		{
			klassek36_4.setSummary(klassek36_4.getEntry().toString());
		}else
		if (key.equals("klassek36_5")) 
		{
			klassek36_5.setSummary(klassek36_5.getEntry().toString());
		}else
		if (key.equals("klassek36_6")) 
		{
			klassek36_6.setSummary(klassek36_6.getEntry().toString());
		}else
				if (key.equals("klassek17_1")) 
				{
					// Second group of class lists, handled the same way.
					klassek17_1.setSummary(klassek17_1.getEntry().toString());
				}else
				if (key.equals("klassek17_2")) 
				{
					klassek17_2.setSummary(klassek17_2.getEntry().toString());
				}else
				if (key.equals("klassek17_3")) 
				{
					klassek17_3.setSummary(klassek17_3.getEntry().toString());
				}else
				if (key.equals("klassek17_4")) 
				{
					klassek17_4.setSummary(klassek17_4.getEntry().toString());
				}else
				if (key.equals("klassek17_5")) 
				{
					klassek17_5.setSummary(klassek17_5.getEntry().toString());
				}else
				if (key.equals("klassek17_6")) 
				{
					klassek17_6.setSummary(klassek17_6.getEntry().toString());
				}else
				if (key.equals("klassekpel_1")) 
				{
					// Third group, same handling; these are the last branches of the chain.
					klassekpel_1.setSummary(klassekpel_1.getEntry().toString());
				}else
				if (key.equals("klassekpel_2")) 
				{
					klassekpel_2.setSummary(klassekpel_2.getEntry().toString());
				}else
				if (key.equals("klassekpel_3")) 
				{
					klassekpel_3.setSummary(klassekpel_3.getEntry().toString());
				}else
				if (key.equals("klassekpel_4")) 
				{
					klassekpel_4.setSummary(klassekpel_4.getEntry().toString());
				}else
				if (key.equals("klassekpel_5")) 
				{
					klassekpel_5.setSummary(klassekpel_5.getEntry().toString());
				}else
				if (key.equals("klassekpel_6")) 
				{
					klassekpel_6.setSummary(klassekpel_6.getEntry().toString());
				}
		
		
		// Read after the chain, so a change of the pick moves the lock within the same callback.
		// Example: switching the value from "Kurzwaffe 1" to "Kurzwaffe 3" enables box 1 and
		// disables box 3 below.
		String waffe_in_bearbeitung = verwendete_waffe.getValue();
		
		
		if(waffe_in_bearbeitung.equals("Kurzwaffe 1")){aktiv_1.setEnabled(false);aktiv_2.setEnabled(true);aktiv_3.setEnabled(true);aktiv_4.setEnabled(true);aktiv_5.setEnabled(true);aktiv_6.setEnabled(true);}
        else
        {if(waffe_in_bearbeitung.equals("Kurzwaffe 2")){aktiv_1.setEnabled(true);aktiv_2.setEnabled(false);aktiv_3.setEnabled(true);aktiv_4.setEnabled(true);aktiv_5.setEnabled(true);aktiv_6.setEnabled(true);}
        else
        {if(waffe_in_bearbeitung.equals("Kurzwaffe 3")){aktiv_1.setEnabled(true);aktiv_2.setEnabled(true);aktiv_3.setEnabled(false);aktiv_4.setEnabled(true);aktiv_5.setEnabled(true);aktiv_6.setEnabled(true);}
        else
        {if(waffe_in_bearbeitung.equals("Kurzwaffe 4")){aktiv_1.setEnabled(true);aktiv_2.setEnabled(true);aktiv_3.setEnabled(true);aktiv_4.setEnabled(false);aktiv_5.setEnabled(true);aktiv_6.setEnabled(true);}
        else
        {if(waffe_in_bearbeitung.equals("Kurzwaffe 5")){aktiv_1.setEnabled(true);aktiv_2.setEnabled(true);aktiv_3.setEnabled(true);aktiv_4.setEnabled(true);aktiv_5.setEnabled(false);aktiv_6.setEnabled(true);}
        else
        {if(waffe_in_bearbeitung.equals("Kurzwaffe 6")){aktiv_1.setEnabled(true);aktiv_2.setEnabled(true);aktiv_3.setEnabled(true);aktiv_4.setEnabled(true);aktiv_5.setEnabled(true);aktiv_6.setEnabled(false);}
        }}}}}
        
        // Hints follow the enabled states just set, as at the end of onResume.
        if(aktiv_1.isEnabled() ==true){aktiv_1.setSummary("Gibt an, ob die Waffe für Disziplinen genutzt werden kann.");}else{aktiv_1.setSummary("Waffe kann nicht deaktiviert werden, da sie verwendet wird.");}
        if(aktiv_2.isEnabled() ==true){aktiv_2.setSummary("Gibt an, ob die Waffe für Disziplinen genutzt werden kann.");}else{aktiv_2.setSummary("Waffe kann nicht deaktiviert werden, da sie verwendet wird.");}
        if(aktiv_3.isEnabled() ==true){aktiv_3.setSummary("Gibt an, ob die Waffe für Disziplinen genutzt werden kann.");}else{aktiv_3.setSummary("Waffe kann nicht deaktiviert werden, da sie verwendet wird.");}
        if(aktiv_4.isEnabled() ==true){aktiv_4.setSummary("Gibt an, ob die Waffe für Disziplinen genutzt werden kann.");}else{aktiv_4.setSummary("Waffe kann nicht deaktiviert werden, da sie verwendet wird.");}
        if(aktiv_5.isEnabled() ==true){aktiv_5.setSummary("Gibt an, ob die Waffe für Disziplinen genutzt werden kann.");}else{aktiv_5.setSummary("Waffe kann nicht deaktiviert werden, da sie verwendet wird.");}
        if(aktiv_6.isEnabled() ==true){aktiv_6.setSummary("Gibt an, ob die Waffe für Disziplinen genutzt werden kann.");}else{aktiv_6.setSummary("Waffe kann nicht deaktiviert werden, da sie verwendet wird.");}
        
	}
}
