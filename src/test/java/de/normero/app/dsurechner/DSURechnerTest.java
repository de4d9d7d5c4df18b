/*
 * Drives the app's start screen, discipline list and settings screens under Robolectric and checks
 * what each tap starts or reports. Settings are written straight into the default shared
 * preferences through prefs() before an activity is set up, because the screens read them when
 * created or resumed. The tippe helpers stand in for a finger: one clicks a list position and
 * returns the started Intent or null, the other walks a preference screen's adapter to click a
 * key. gibEin and waehle build on that second helper to fill text dialogs and pick list entries.
 * Each test then compares toasts, extras, titles, summaries and window flags with fixed expected
 * strings.
 */
package de.normero.app.dsurechner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Hauptbildschirm, Disziplinwahl, Einstellungen, Bildschirm an und Info (Jobs 1, 2, 15 bis 18). */
@RunWith(RobolectricTestRunner.class)
public class DSURechnerTest {

	/**
	 * Returns the same default preferences the app reads, so a commit here before setupActivity
	 * changes what the next started screen sees.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Tippt Position p der Disziplinliste an und liefert den gestarteten Intent, oder null. */
	static Intent tippe(DSURechner main, int p) {
		// A refused choice only shows a toast, so getNextStartedActivity then yields null; the
		// tests use that null to tell a refusal from a started calculator.
		shadowOf((ListView) main.findViewById(R.id.Auswahl)).performItemClick(p);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Tippt in einem Einstellungsbildschirm auf die Einstellung key, wie ein Finger in der Liste. */
	static void tippe(PreferenceScreen screen, String key) {
		// The root adapter lists this screen's preferences in display order, so index i here is
		// the position onItemClick expects; a key on a nested screen is only found when that
		// nested screen is passed in.
		ListAdapter liste = screen.getRootAdapter();
		for (int i = 0; i < liste.getCount(); i++) {
			if (key.equals(((Preference) liste.getItem(i)).getKey())) {
				// Null parent and view are enough because the screen looks the item up by
				// position; the looper is then idled so the dialog or subscreen it posts is really
				// showing before the caller goes on.
				screen.onItemClick(null, null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test instead of doing nothing when the key is not on this screen, for example
		// when a weapon subscreen was not opened first.
		throw new AssertionError("nicht gefunden: " + key);
	}

	/** Öffnet eine Texteinstellung, tippt text ein und bestätigt mit OK. */
	static void gibEin(PreferenceActivity a, PreferenceScreen screen, String key, String text) {
		// The dialog must be opened first, otherwise getEditText and getDialog have nothing
		// showing to type into or confirm.
		tippe(screen, key);
		EditTextPreference p = (EditTextPreference) a.findPreference(key);
		p.getEditText().setText(text);
		((AlertDialog) p.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles again so the listeners triggered by OK have updated titles and summaries before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Öffnet eine Auswahlliste und wählt den Eintrag an Position i. */
	static void waehle(PreferenceScreen screen, String key, int i) {
		tippe(screen, key);
		// Relies on the list dialog opened by tippe being the latest alert dialog; i counts within
		// the entries shown, which for the weapon choice are only the active weapons.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void start() {
		// Storage is marked mounted before the screen is created, since the last assertion expects
		// the screen to have made its DSURechner folder on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DSURechner main = Robolectric.setupActivity(DSURechner.class);
		ListView auswahl = (ListView) main.findViewById(R.id.Auswahl);
		// The printed title, header and list entries only go to the test output and are not
		// checked.
		System.out.println(main.getTitle());
		System.out.println(text(main, R.id.MainWaffe));
		for (int i = 0; i < auswahl.getCount(); i++) {
			System.out.println("  " + auswahl.getItemAtPosition(i));
		}
		// Seventeen entries; the other tests address disciplines by these positions, from 0 for
		// K2/K2LV up to 16.
		assertEquals(17, auswahl.getCount());
		assertEquals("K2/K2LV", auswahl.getItemAtPosition(0));
		assertEquals("LHMZ2.G1ZF", auswahl.getItemAtPosition(16));
		// With empty preferences the header shows weapon one with caliber 9x19mm.
		assertEquals("Kurzwaffe 1 [9x19mm]", text(main, R.id.MainWaffe));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DSURechner").isDirectory());
	}

	@Test
	public void kopfzeileZeigtGewaehlteWaffe() {
		// Setting lvk36_1 adds "; LV" after the caliber inside the brackets; a fresh activity is
		// set up each time because the header is built when the screen starts.
		prefs().edit().putBoolean("lvk36_1", true).commit();
		assertEquals("Kurzwaffe 1 [9x19mm; LV]", text(Robolectric.setupActivity(DSURechner.class), R.id.MainWaffe));
		// Switching the used weapon to number 3 makes the header use that weapon's own name and
		// caliber keys, waffenname_3 and kaliberk36_3.
		prefs().edit().putString("verwendete_waffe", "Kurzwaffe 3").putString("waffenname_3", "Walther")
				.putString("kaliberk36_3", ".22lr").commit();
		assertEquals("Walther [.22lr]", text(Robolectric.setupActivity(DSURechner.class), R.id.MainWaffe));
	}

	@Test
	public void disziplinWaehlen() {
		// Position 0 with default settings opens the shared calculator class k1_27, with class P2
		// appended to the discipline.
		Intent k2 = tippe(Robolectric.setupActivity(DSURechner.class), 0);
		assertEquals(k1_27.class.getName(), k2.getComponent().getClassName());
		assertEquals("K2.P2", k2.getStringExtra("disziplin"));
		assertEquals(200.0, k2.getDoubleExtra("treffer_max", 0), 0);
		assertEquals("9x19mm", k2.getStringExtra("kaliber"));
		// These are the values the general settings hold when nothing was entered; the calculator
		// carries them along for later mails.
		assertEquals("email@example.com", k2.getStringExtra("mail"));
		assertEquals("V/xxx-yy/zz", k2.getStringExtra("verein"));
		assertEquals("E/xxxxx", k2.getStringExtra("mitglied"));
		// Starting the calculator with that same Intent checks that it shows the discipline and
		// turns treffer_max 200 into the input hint.
		k1_27 rechner = Robolectric.buildActivity(k1_27.class, k2).setup().get();
		assertEquals("Disziplin K2.P2", text(rechner, R.id.DisziplinUeberschrift));
		assertEquals("max. 200", ((EditText) rechner.findViewById(R.id.TrefferEingabe)).getHint().toString());
	}

	@Test
	public void wertungsklassen() {
		// Class P8 is set only for weapon 1, which is the used weapon when nothing else is chosen.
		prefs().edit().putString("klassek36_1", "P8").commit();
		DSURechner main = Robolectric.setupActivity(DSURechner.class);
		// Indexed by list position; the empty names belong to positions 5 to 7, which this loop
		// does not tap.
		String[] namen = { "K2/K2LV", "K3", "K13/K13LV", "K14/K14LV", "K15/K15LV", "", "", "", "K36/K36LV" };
		for (int p : new int[] { 0, 1, 2, 3, 4, 8 }) {
			assertNull(tippe(main, p));
			assertEquals("Die Wertungsklasse P8 ist f\u00fcr die Disziplin " + namen[p] + " nicht vorgesehen!",
					ShadowToast.getTextOfLatestToast());
		}
		// Position 6 accepts P8 and appends it as K24.P8.
		assertEquals("K24.P8", tippe(main, 6).getStringExtra("disziplin"));

		prefs().edit().putString("klassek36_1", "R3").commit();
		main = Robolectric.setupActivity(DSURechner.class);
		// With class R3 the K3 entry opens its own calculator class, names the discipline plainly
		// K3 without the class and allows 310 hits, while position 2 becomes K13.R3.
		Intent k3 = tippe(main, 1);
		assertEquals(k3.class.getName(), k3.getComponent().getClassName());
		assertEquals("K3", k3.getStringExtra("disziplin"));
		assertEquals(310.0, k3.getDoubleExtra("treffer_max", 0), 0);
		assertEquals("K13.R3", tippe(main, 2).getStringExtra("disziplin"));
	}

	@Test
	public void leuchtpunktvisier() {
		// The LV flag and KPEL class G1 for weapon 1 together decide which positions refuse below.
		prefs().edit().putBoolean("lvk36_1", true).putString("klassekpel_1", "G1").commit();
		DSURechner main = Robolectric.setupActivity(DSURechner.class);
		// With LV set, position 0 becomes K2LV.P2.
		assertEquals("K2LV.P2", tippe(main, 0).getStringExtra("disziplin"));
		assertNull(tippe(main, 5));
		assertEquals("Leuchtpunktvisier ist f\u00fcr die Disziplin K17 nicht vorgesehen!", ShadowToast.getTextOfLatestToast());
		assertNull(tippe(main, 9));
		assertEquals("Leuchtpunktvisier ist f\u00fcr die Disziplin KW-Kombi nicht vorgesehen!", ShadowToast.getTextOfLatestToast());
		// Position 10 refuses under LV only with class G1; after switching to G2 the same tap
		// starts KPEL.G2.
		assertNull(tippe(main, 10));
		assertEquals("Leuchtpunktvisier ist f\u00fcr die Disziplin KPEL.G1 nicht vorgesehen!", ShadowToast.getTextOfLatestToast());

		prefs().edit().putString("klassekpel_1", "G2").commit();
		main = Robolectric.setupActivity(DSURechner.class);
		assertEquals("KPEL.G2", tippe(main, 10).getStringExtra("disziplin"));
	}

	@Test
	public void k17UndKwKombi() {
		DSURechner main = Robolectric.setupActivity(DSURechner.class);
		// K17 takes the class P/DA and allows 30 hits.
		Intent k17 = tippe(main, 5);
		assertEquals("K17.P/DA", k17.getStringExtra("disziplin"));
		assertEquals(30.0, k17.getDoubleExtra("treffer_max", 0), 0);
		Intent kombi = tippe(main, 9);
		assertEquals("KW-Kombi", kombi.getStringExtra("disziplin"));
		// The combined discipline at position 9 carries both calibers joined by a slash.
		assertEquals("9x19mm/.38Special", kombi.getStringExtra("kaliber"));

		// A K17 class of UNGEEIGNET makes position 5 refuse with a toast instead of starting.
		prefs().edit().putString("klassek17_1", "UNGEEIGNET").commit();
		assertNull(tippe(Robolectric.setupActivity(DSURechner.class), 5));
		assertEquals("Ihr Abzug ist f\u00fcr die Disziplin K17 nicht geeigent!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void k36Zeitfenster() {
		// Position 8 opens the K36 calculator, which also receives a time window in zeit_min,
		// zeit_null and zeit_max.
		Intent k36 = tippe(Robolectric.setupActivity(DSURechner.class), 8);
		assertEquals(k36.class.getName(), k36.getComponent().getClassName());
		assertEquals("K36.P2", k36.getStringExtra("disziplin"));
		assertArrayEquals(new double[] { 300, 330, 360 }, new double[] { k36.getDoubleExtra("zeit_min", 0),
				k36.getDoubleExtra("zeit_null", 0), k36.getDoubleExtra("zeit_max", 0) }, 0);

		// The senior setting Senioren 3 marks the discipline with "(S)" and moves each time bound
		// up by 90 seconds, from 300/330/360 to 390/420/450.
		prefs().edit().putString("seniorenk36", "Senioren 3").commit();
		k36 = tippe(Robolectric.setupActivity(DSURechner.class), 8);
		assertEquals("K36.P2 (S)", k36.getStringExtra("disziplin"));
		assertArrayEquals(new double[] { 390, 420, 450 }, new double[] { k36.getDoubleExtra("zeit_min", 0),
				k36.getDoubleExtra("zeit_null", 0), k36.getDoubleExtra("zeit_max", 0) }, 0);
		k36 rechner = Robolectric.buildActivity(k36.class, k36).setup().get();
		// The K36 screen shows the upper time bound 450 as the hint of its time field.
		assertEquals("max. 450", ((EditText) rechner.findViewById(R.id.ZeitEingabe)).getHint().toString());
	}

	@Test
	public void inaktiveWaffe() {
		// Weapon 2 is chosen while its aktiv_2 flag is unset, so all 17 positions must refuse with
		// the same toast.
		prefs().edit().putString("verwendete_waffe", "Kurzwaffe 2").commit();
		DSURechner main = Robolectric.setupActivity(DSURechner.class);
		for (int p = 0; p < 17; p++) {
			assertNull(tippe(main, p));
			assertEquals("Sie haben eine nicht aktivierte Waffe gew\u00e4hlt.", ShadowToast.getTextOfLatestToast());
		}
		shadowOf(main).clickMenuItem(R.id.preferenceswaffe);
		// Opening the weapon settings in that state warns once more, which the toast assertion
		// right after setup checks.
		PreferencesWaffe waffen = Robolectric.buildActivity(PreferencesWaffe.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Die gew\u00e4hlte Waffe ist nicht aktiviert. Bitte w\u00e4hlen Sie eine aktive Waffe aus!", ShadowToast.getTextOfLatestToast());
		// Weapon 1's fields live on a nested screen, which has to be opened before gibEin can find
		// waffenname_1 there.
		tippe(waffen.getPreferenceScreen(), "waffe1_preferencescreen");
		PreferenceScreen waffe1 = (PreferenceScreen) waffen.findPreference("waffe1_preferencescreen");
		gibEin(waffen, waffe1, "waffenname_1", "Sport");
		// The nested screen's title follows the entered name.
		assertEquals("Sport", waffe1.getTitle());
	}

	@Test
	public void allgemeineEinstellungen() {
		DSURechner main = Robolectric.setupActivity(DSURechner.class);
		// The settings screen is started from the start screen's menu item and built from that
		// Intent.
		shadowOf(main).clickMenuItem(R.id.preferences);
		Preferences einst = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
		PreferenceScreen screen = einst.getPreferenceScreen();
		// Each text setting shows its value as summary, here the default mail address before any
		// edit.
		assertEquals("email@example.com", einst.findPreference("zielEmail").getSummary());
		String[][] felder = { { "zielEmail", "schuetze@example.org" }, { "vereinsNummer", "V/123-45/67" },
				{ "mitgliedsNummer", "E/98765" } };
		for (String[] feld : felder) {
			gibEin(einst, screen, feld[0], feld[1]);
			assertEquals(feld[1], einst.findPreference(feld[0]).getSummary());
		}
		int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// The first tap turns keepscreenon on and sets FLAG_KEEP_SCREEN_ON on this window at once;
		// the second tap clears it again.
		tippe(screen, "keepscreenon");
		assertTrue((einst.getWindow().getAttributes().flags & flag) != 0);
		tippe(screen, "keepscreenon");
		assertEquals(0, einst.getWindow().getAttributes().flags & flag);

		// A fresh start screen reads the edited values and passes them on in the mail, verein and
		// mitglied extras.
		Intent k2 = tippe(Robolectric.setupActivity(DSURechner.class), 0);
		assertEquals("schuetze@example.org", k2.getStringExtra("mail"));
		assertEquals("V/123-45/67", k2.getStringExtra("verein"));
		assertEquals("E/98765", k2.getStringExtra("mitglied"));
	}

	@Test
	public void waffenEinstellungen() {
		// The controller is kept so the start screen can be paused and stopped while the settings
		// run, then brought back as after pressing Back.
		ActivityController<DSURechner> c = Robolectric.buildActivity(DSURechner.class).setup();
		DSURechner main = c.get();
		shadowOf(main).clickMenuItem(R.id.preferenceswaffe);
		Intent intent = shadowOf(main).getNextStartedActivity();
		c.pause().stop();
		PreferencesWaffe waffen = Robolectric.buildActivity(PreferencesWaffe.class, intent).setup().get();
		PreferenceScreen screen = waffen.getPreferenceScreen();
		tippe(screen, "waffe2_preferencescreen");
		PreferenceScreen waffe2 = (PreferenceScreen) waffen.findPreference("waffe2_preferencescreen");
		// Weapon 2 must be activated first, otherwise it would not appear in the choice list that
		// waehle uses below.
		tippe(waffe2, "aktiv_2");
		gibEin(waffen, waffe2, "waffenname_2", "Walther");
		gibEin(waffen, waffe2, "kaliberk36_2", ".22lr");
		// Entry 1 of the choice list is weapon 2 here, because the list holds only active weapons,
		// now weapon 1 and weapon 2.
		waehle(screen, "verwendete_waffe", 1);
		assertEquals("Walther [.22lr]", waffen.findPreference("verwendete_waffe").getSummary());
		// Restart, start and resume make the start screen read the preferences again, so its
		// header and the waffenname extra show the new weapon.
		c.restart().start().resume();
		assertEquals("Walther [.22lr]", text(main, R.id.MainWaffe));
		assertEquals("Walther", tippe(main, 0).getStringExtra("waffenname"));
	}

	@Test
	public void waffenauswahlUndSperre() {
		// Only weapons 1 and 3 are active, so the choice list holds exactly these two, and weapon
		// 3's entry carries the LV mark.
		prefs().edit().putBoolean("aktiv_3", true).putBoolean("lvk36_3", true).commit();
		PreferencesWaffe waffen = Robolectric.setupActivity(PreferencesWaffe.class);
		PreferenceScreen screen = waffen.getPreferenceScreen();
		ListPreference auswahl = (ListPreference) waffen.findPreference("verwendete_waffe");
		assertArrayEquals(new CharSequence[] { "Kurzwaffe 1 [9x19mm]", "Kurzwaffe 3 [9x19mm; LV]" }, auswahl.getEntries());
		assertArrayEquals(new CharSequence[] { "Kurzwaffe 1", "Kurzwaffe 3" }, auswahl.getEntryValues());
		// A weapon screen's summary starts with "Deaktiviert" when the weapon is inactive and
		// names the sight after the caliber when LV is set.
		assertEquals("Deaktiviert; 9x19mm", waffen.findPreference("waffe2_preferencescreen").getSummary());
		assertEquals("9x19mm; Leuchtpunktvisier", waffen.findPreference("waffe3_preferencescreen").getSummary());

		CheckBoxPreference aktiv1 = (CheckBoxPreference) waffen.findPreference("aktiv_1");
		CheckBoxPreference aktiv3 = (CheckBoxPreference) waffen.findPreference("aktiv_3");
		// The used weapon's active checkbox is locked with an explaining summary, so the used
		// weapon cannot be switched off from here.
		assertFalse(aktiv1.isEnabled());
		assertEquals("Waffe kann nicht deaktiviert werden, da sie verwendet wird.", aktiv1.getSummary());
		// Choosing weapon 3 moves the lock: weapon 1's checkbox becomes free with its normal
		// summary and weapon 3's is locked.
		waehle(screen, "verwendete_waffe", 1);
		assertTrue(aktiv1.isEnabled());
		assertFalse(aktiv3.isEnabled());
		assertEquals("Gibt an, ob die Waffe f\u00fcr Disziplinen genutzt werden kann.", aktiv1.getSummary());

		tippe(screen, "waffe1_preferencescreen");
		PreferenceScreen waffe1 = (PreferenceScreen) waffen.findPreference("waffe1_preferencescreen");
		// Unchecking weapon 1 updates its screen summary and drops it from the choice list values
		// at once.
		tippe(waffe1, "aktiv_1");
		assertFalse(aktiv1.isChecked());
		assertEquals("Deaktiviert; 9x19mm", waffe1.getSummary());
		assertArrayEquals(new CharSequence[] { "Kurzwaffe 3" }, auswahl.getEntryValues());
		gibEin(waffen, waffe1, "waffenname_1", "Alt");
		assertEquals("Alt", waffe1.getTitle());

		tippe(screen, "waffe3_preferencescreen");
		PreferenceScreen waffe3 = (PreferenceScreen) waffen.findPreference("waffe3_preferencescreen");
		gibEin(waffen, waffe3, "waffenname_3", "Sport");
		assertEquals("Sport", waffe3.getTitle());
		// Renaming the used weapon 3 also updates the choice list summary, which keeps the LV
		// mark.
		assertEquals("Sport [9x19mm; LV]", auswahl.getSummary());
	}

	@Test
	public void bildschirmAnlassen() {
		// keepscreenon is on before the start screen is created, so every screen below must set
		// the flag in its window on creation.
		int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		prefs().edit().putBoolean("keepscreenon", true).commit();
		ActivityController<DSURechner> c = Robolectric.buildActivity(DSURechner.class).setup();
		assertTrue((c.get().getWindow().getAttributes().flags & flag) != 0);
		// Each Intent matches the class at the same index; the three calculators need the extras
		// of a real tap, the detail screen needs an id, and the other screens start with empty
		// Intents.
		Intent[] intents = { tippe(c.get(), 0), tippe(c.get(), 1), tippe(c.get(), 8), new Intent(), new Intent(), new Intent(),
				new Intent().putExtra("id", 1), new Intent(), new Intent() };
		Class<?>[] screens = { k1_27.class, k3.class, k36.class, erfassen.class, erfassenk3.class, ergebnisverlauf.class,
				ergeb_detail.class, Preferences.class, PreferencesWaffe.class };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			ActivityController<Activity> s = Robolectric.buildActivity((Class<Activity>) screens[i], intents[i]).setup();
			assertTrue(screens[i].getName(), (s.get().getWindow().getAttributes().flags & flag) != 0);
			if (screens[i] == Preferences.class) {
				continue; // dort schaltet das eigene Häkchen, siehe allgemeineEinstellungen
			}
			// Turning the setting off and pausing and resuming must clear the flag, which shows
			// each screen checks the setting again on resume; it is switched back on for the next
			// screen.
			prefs().edit().putBoolean("keepscreenon", false).commit();
			s.pause().resume();
			assertEquals(screens[i].getName(), 0, s.get().getWindow().getAttributes().flags & flag);
			prefs().edit().putBoolean("keepscreenon", true).commit();
		}
		// The start screen, kept in the background throughout, must also drop the flag after a
		// resume.
		prefs().edit().putBoolean("keepscreenon", false).commit();
		c.pause().resume();
		assertEquals(0, c.get().getWindow().getAttributes().flags & flag);
	}

	@Test
	public void info() throws Exception {
		DSURechner main = Robolectric.setupActivity(DSURechner.class);
		// The info menu item shows an alert dialog whose message holds the app name, a description
		// and the version name.
		shadowOf(main).clickMenuItem(R.id.info);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		// The package version name is pinned to 1.0, and the dialog text must embed it between
		// blank lines.
		assertEquals("1.0", version);
		String text = shadowOf(info).getMessage().toString();
		assertTrue(text, text.startsWith("DSU-Rechner\n\nDiese App berechnet"));
		assertTrue(text, text.contains("\n\nVersion 1.0\n\n"));
	}
}
