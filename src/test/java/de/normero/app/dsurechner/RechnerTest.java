/*
 * Exercises the calculator screens reached from the discipline list: entering hits and scoring,
 * the tally screens that send a hit count back, saving to the results database and sending a
 * result by mail. rechner(p) taps a position on a fresh start screen and builds the calculator
 * from the resulting Intent, and rechne types values and presses the calculate button. The other
 * helpers read the output colour, the state of the save button and send menu items, drive the
 * occasion dialog and read the stored rows. Expected texts are fixed strings, with HEUTE standing
 * for the date the app writes.
 */
package de.normero.app.dsurechner;

import static de.normero.app.dsurechner.DSURechnerTest.prefs;
import static de.normero.app.dsurechner.DSURechnerTest.text;
import static de.normero.app.dsurechner.DSURechnerTest.tippe;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Rechner, Treffer erfassen, Speichern und Mailen eines Ergebnisses (Jobs 3 bis 9). */
@RunWith(RobolectricTestRunner.class)
public class RechnerTest {

	/**
	 * Formatted once with the same day.month.year pattern the app stores and mails, so
	 * expectations containing today's date match.
	 */
	static final String HEUTE = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

	/** Startet die App, tippt Position p an und öffnet den Rechner mit dem gestarteten Intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T rechner(int p) {
		// The position must start an activity; a refused tap returns null and the following
		// getComponent call fails.
		Intent intent = tippe(Robolectric.setupActivity(DSURechner.class), p);
		try {
			// The calculator class is taken from the Intent, so the type parameter only decides
			// the cast, and a wrong T shows up as a ClassCastException where the caller assigns
			// the result.
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void eingeben(Activity a, int id, String wert) {
		((EditText) a.findViewById(id)).setText(wert);
	}

	/** Tippt die Treffer (und bei K36 die Zeit) ein, drückt Berechnen und liefert die Ausgabe. */
	static String rechne(Activity a, String treffer, String zeit) {
		eingeben(a, R.id.TrefferEingabe, treffer);
		// Calculators without a time field are called with zeit null, so only K36 gets the second
		// input.
		if (zeit != null) {
			eingeben(a, R.id.ZeitEingabe, zeit);
		}
		a.findViewById(R.id.RechneButton).performClick();
		// Returns the text shown after the click, either score and percentage or a word such as
		// Fehler or Disqual.
		return text(a, R.id.ErgebnisAusgabe);
	}

	static int farbe(Activity a) {
		// The result field's background is expected to be a plain ColorDrawable; the tests compare
		// its colour with Color.GREEN, YELLOW and RED.
		return ((ColorDrawable) a.findViewById(R.id.ErgebnisAusgabe).getBackground()).getColor();
	}

	static boolean speichernAn(Activity a) {
		return a.findViewById(R.id.SpeichernButton).isEnabled();
	}

	/** Öffnet das Menü, wie es der Benutzer tut, und sagt, ob die beiden Sendeeinträge frei sind. */
	static boolean sendenAn(Activity a, int lang, int kurz) {
		// Builds a fresh menu and runs the create and prepare callbacks as opening the menu would,
		// so the enabled state reflects the screen's current result.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		// The long and the short send entry must be enabled together; the helper returns that
		// shared state.
		assertEquals(menu.findItem(lang).isEnabled(), menu.findItem(kurz).isEnabled());
		return menu.findItem(lang).isEnabled();
	}

	/** Wählt einen Menüeintrag, gibt im Anlass-Dialog anlass ein, drückt OK und liefert die Mail. */
	static Intent mail(Activity a, int item, String anlass) {
		shadowOf(a).clickMenuItem(item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Both send entries first ask for the occasion in a dialog titled "Wettkampf?" whose view
		// is a single EditText.
		assertEquals("Wettkampf?", shadowOf(dialog).getTitle());
		((EditText) shadowOf(dialog).getView()).setText(anlass);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the positive button's handler start the send Intent before it is read back.
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		return mail;
	}

	/** Alle gespeicherten Zeilen ohne _id, älteste zuerst. */
	static List<List<String>> zeilen() {
		// Opens the app's own database file by name, so rows written by the screens are visible
		// here.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("DSURechnerDB", 0, null);
		List<List<String>> zeilen = new ArrayList<>();
		// Ordering by _id puts the oldest saved row first, and the column loop from 1 skips _id so
		// rows compare without their generated key.
		try (Cursor c = db.rawQuery("SELECT * FROM dsuRechner ORDER BY _id", null)) {
			while (c.moveToNext()) {
				List<String> zeile = new ArrayList<>();
				for (int i = 1; i < c.getColumnCount(); i++) {
					zeile.add(c.getString(i));
				}
				zeilen.add(zeile);
			}
		} finally {
			// Closed in finally so a failed query does not leave the database open for the next
			// call.
			db.close();
		}
		return zeilen;
	}

	/** Drückt im Rechner den Erfassen-Knopf und liefert den dafür gestarteten Aufruf. */
	static IntentForResult erfassenAufruf(Activity rechner) {
		rechner.findViewById(R.id.GotoErfassenButton).performClick();
		// The button starts the tally screen for a result, so the Intent and request code are read
		// from the started-for-result record.
		return shadowOf(rechner).getNextStartedActivityForResult();
	}

	/** Drückt im Erfassen-Bildschirm Zurück und reicht dessen Ergebnis an den Rechner zurück. */
	static void zurueck(Activity rechner, IntentForResult aufruf, Activity erfassen) {
		// Back finishes the tally screen with its result, which the helper passes on to the
		// calculator explicitly with receiveResult.
		erfassen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(erfassen.isFinishing());
		shadowOf(rechner).receiveResult(aufruf.intent, shadowOf(erfassen).getResultCode(), shadowOf(erfassen).getResultIntent());
	}

	@Test
	public void trefferErgebnis() {
		// Position 2 is K13 with at most 50 hits, so 45 gives 45 / 50 = 90.0 % and a green output.
		k1_27 k13 = rechner(2);
		assertEquals("45 - 90.0 %", rechne(k13, "45", null));
		assertEquals(Color.GREEN, farbe(k13));
	}

	/** Farbstufen und Fehlerwege, in k1_27 (K13, max. 50) und im eigenen Code von k3 (max. 310). */
	@Test
	public void trefferRegeln() {
		// Per row: a yellow case, a red case, a value typed after calculating, and one above the
		// maximum; the bands show 84.0 and 80.0 % as yellow and 70.0 and 79.7 % as red, with 248 /
		// 310 = 80.0 % and 247 / 310 = 79.7 %.
		String[][] werte = { { "42", "42 - 84.0 %", "35", "35 - 70.0 %", "50", "51" },
				{ "248", "248 - 80.0 %", "247", "247 - 79.7 %", "310", "311" } };
		Activity[] rechner = { rechner(2), rechner(1) };
		for (int i = 0; i < 2; i++) {
			Activity a = rechner[i];
			String[] w = werte[i];
			assertEquals(w[1], rechne(a, w[0], null));
			assertEquals(Color.YELLOW, farbe(a));
			assertEquals(w[3], rechne(a, w[2], null));
			assertEquals(Color.RED, farbe(a));
			assertTrue(speichernAn(a));
			// Editing the hit field after a result clears the output and disables saving, so an
			// outdated result cannot be saved.
			eingeben(a, R.id.TrefferEingabe, w[4]);
			assertEquals("", text(a, R.id.ErgebnisAusgabe));
			assertFalse(speichernAn(a));

			// An empty field gives Fehler with a toast, and one hit over the maximum names that
			// maximum in the toast; neither enables saving or sending.
			assertEquals("Fehler", rechne(a, "", null));
			assertEquals("Bitte korrekte Trefferzahl eingeben! ", ShadowToast.getTextOfLatestToast());
			assertFalse(speichernAn(a));
			assertEquals("Fehler", rechne(a, w[5], null));
			assertEquals("Es sind maximal " + w[4] + " Treffer m\u00f6glich!", ShadowToast.getTextOfLatestToast());
			assertFalse(speichernAn(a));
			assertFalse(sendenAn(a, R.id.KDetailSendLong, R.id.KDetailSendShort));
		}
	}

	@Test
	public void erfassenKnopfNurFuerGelisteteDisziplinen() {
		// Positions 1 and 8 open their own classes k3 and k36 and are skipped; of the rest only 0,
		// 3, 6, 7 and 11 to 16 must enable the tally button.
		for (int p = 0; p < 17; p++) {
			if (p == 1 || p == 8) {
				continue;
			}
			boolean erwartet = p == 0 || p == 3 || p == 6 || p == 7 || p >= 11;
			assertEquals("Position " + p, erwartet, rechner(p).findViewById(R.id.GotoErfassenButton).isEnabled());
		}
	}

	@Test
	public void k3Ergebnis() {
		k3 k3 = rechner(1);
		assertEquals("Disziplin K3", text(k3, R.id.DisziplinUeberschrift));
		// 279 of 310 hits is 90.0 %, green as for K13.
		assertEquals("279 - 90.0 %", rechne(k3, "279", null));
		assertEquals(Color.GREEN, farbe(k3));
		IntentForResult aufruf = erfassenAufruf(k3);
		// K3 uses its own tally screen erfassenk3, started with request code 112.
		assertEquals(erfassenk3.class.getName(), aufruf.intent.getComponent().getClassName());
		assertEquals(112, aufruf.requestCode);
	}

	@Test
	public void k36Ergebnis() {
		k36 k36 = rechner(8);
		// With the window 300/330/360 the expected values fit a credit of 330 minus the time,
		// times under 300 counted as 300, over a base of 480: 290 s gives 400 + 30 = 430, and 430
		// / 480 = 89.6 %, yellow.
		assertEquals("430 - 89.6 %", rechne(k36, "400", "290"));
		assertEquals(Color.YELLOW, farbe(k36));
		assertTrue(speichernAn(k36));
	}

	@Test
	public void k36Zeitgutschrift() {
		k36 k36 = rechner(8);
		// 315 s adds 15 to give 450, 93.8 % and green; 345 s takes 15 from 385 to give 370, 77.1 %
		// and red; 361 s is past zeit_max and disqualifies.
		assertEquals("450 - 93.8 %", rechne(k36, "435", "315"));
		assertEquals(Color.GREEN, farbe(k36));
		assertEquals("370 - 77.1 %", rechne(k36, "385", "345"));
		assertEquals(Color.RED, farbe(k36));
		assertEquals("Disqual.", rechne(k36, "400", "361"));
		assertEquals("Sie sind leider disqualifiziert! Maximal 360 Sekunden!", ShadowToast.getTextOfLatestToast());
		assertFalse(speichernAn(k36));
		assertFalse(sendenAn(k36, R.id.KDetailSendLong, R.id.KDetailSendShort));
		String fehler = "Bitte korrekte Trefferzahl (max. 450) und Zeit (max. 360 sec.) eingeben!";
		// 451 hits exceed the maximum of 450; an empty time also gives Fehler, and a lone dot is
		// refused with the same toast as too many hits.
		assertEquals("Fehler", rechne(k36, "451", "300"));
		assertEquals(fehler, ShadowToast.getTextOfLatestToast());
		assertEquals("Fehler", rechne(k36, "400", ""));
		assertFalse(speichernAn(k36));
		assertEquals("Fehler", rechne(k36, "400", "."));
		assertEquals(fehler, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trefferErfassen() {
		k1_27 k2 = rechner(0);
		IntentForResult aufruf = erfassenAufruf(k2);
		assertEquals(112, aufruf.requestCode);
		erfassen erf = Robolectric.buildActivity(erfassen.class, aufruf.intent).setup().get();
		// Three tens and two nines make 5 shots and 3 * 10 + 2 * 9 = 48 points.
		eingeben(erf, R.id.Erfassen10, "3");
		eingeben(erf, R.id.Erfassen9, "2");
		assertEquals("5", text(erf, R.id.Schuss));
		assertEquals("48", text(erf, R.id.Punkte));
		zurueck(k2, aufruf, erf);
		// After Back the tally's total replaces the calculator's hit entry.
		assertEquals("48", text(k2, R.id.TrefferEingabe));
	}

	@Test
	public void erfassenFuerK36UndLeer() {
		k36 k36 = rechner(8);
		// K36 starts the tally screen with request code 113; going back from an untouched tally
		// keeps the 17 already typed, while four ones replace it with 4.
		eingeben(k36, R.id.TrefferEingabe, "17");
		IntentForResult aufruf = erfassenAufruf(k36);
		assertEquals(113, aufruf.requestCode);
		erfassen erf = Robolectric.buildActivity(erfassen.class, aufruf.intent).setup().get();
		zurueck(k36, aufruf, erf);
		assertEquals("17", text(k36, R.id.TrefferEingabe));

		erf = Robolectric.buildActivity(erfassen.class, aufruf.intent).setup().get();
		eingeben(erf, R.id.Erfassen1, "4");
		zurueck(k36, aufruf, erf);
		assertEquals("4", text(k36, R.id.TrefferEingabe));
	}

	@Test
	public void trefferErfassenK3() {
		k3 k3 = rechner(1);
		IntentForResult aufruf = erfassenAufruf(k3);
		erfassenk3 erf = Robolectric.buildActivity(erfassenk3.class, aufruf.intent).setup().get();
		eingeben(erf, R.id.Erfassen10, "3");
		eingeben(erf, R.id.Erfassen9, "2");
		// On the K3 tally the small flap entry adds one shot and 15 points, 48 + 15 = 63, and one
		// large flap adds 10 more to give 73.
		eingeben(erf, R.id.ErfassenKlappKl, "1");
		assertEquals("6", text(erf, R.id.Schuss));
		assertEquals("63", text(erf, R.id.Punkte));
		eingeben(erf, R.id.ErfassenKlappGr, "1");
		assertEquals("73", text(erf, R.id.Punkte));
		// Clearing the large flap brings the total back to 63, which is what Back hands to the
		// calculator.
		eingeben(erf, R.id.ErfassenKlappGr, "");
		zurueck(k3, aufruf, erf);
		assertEquals("63", text(k3, R.id.TrefferEingabe));
	}

	@Test
	public void ergebnisSpeichern() {
		k1_27 k13 = rechner(2);
		// Saving stays off until a valid result exists and turns off again after one save, so the
		// button cannot store the same result twice.
		assertFalse(speichernAn(k13));
		rechne(k13, "45", null);
		k13.findViewById(R.id.SpeichernButton).performClick();
		assertEquals("Ergebnis wurde gespeichert.", ShadowToast.getTextOfLatestToast());
		assertFalse(speichernAn(k13));
		// A K13 row stores "---" for the time, the hit count as result, the percentage with its
		// sign and the name of the used weapon.
		assertEquals(List.of(List.of(HEUTE, "K13.P2", "9x19mm", "45", "---", "45", "90.0%", "Kurzwaffe 1")), zeilen());
	}

	@Test
	public void speichernAllerRechner() {
		// A weapon name with both quote kinds checks that the stored name is kept character for
		// character.
		prefs().edit().putString("waffenname_1", "O'Brien \"Sport\"").commit();
		k3 k3 = rechner(1);
		rechne(k3, "300", null);
		k3.findViewById(R.id.SpeichernButton).performClick();
		assertFalse(speichernAn(k3));
		k36 k36 = rechner(8);
		assertFalse(speichernAn(k36));
		rechne(k36, "400", "290");
		k36.findViewById(R.id.SpeichernButton).performClick();
		assertFalse(speichernAn(k36));
		List<List<String>> zeilen = zeilen();
		assertEquals(List.of(HEUTE, "K3", "9x19mm", "300", "---", "300", "96.8%", "O'Brien \"Sport\""), zeilen.get(0));
		// Rows from K3 and K36 share one table; only K36 fills the time column.
		assertEquals(List.of(HEUTE, "K36.P2", "9x19mm", "400", "290", "430", "89.6%", "O'Brien \"Sport\""), zeilen.get(1));
		assertEquals(2, zeilen.size());
	}

	@Test
	public void ergebnisMailen() {
		k1_27 k13 = rechner(2);
		// Sending stays disabled until a result is computed.
		assertFalse(sendenAn(k13, R.id.KDetailSendLong, R.id.KDetailSendShort));
		rechne(k13, "45", null);
		assertTrue(sendenAn(k13, R.id.KDetailSendLong, R.id.KDetailSendShort));
		Intent lang = mail(k13, R.id.KDetailSendLong, "Kreismeisterschaft");
		assertArrayEquals(new String[] { "email@example.com" }, lang.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("DSU - E/xxxxx - Ergebnis K13.P2 vom " + HEUTE, lang.getStringExtra(Intent.EXTRA_SUBJECT));
		// The long mail adds occasion, club and member numbers, caliber and hits; the short one
		// keeps only date, occasion, discipline and the plain result.
		assertEquals("Datum    : " + HEUTE + "\nAnlass   : Kreismeisterschaft\nVerein   : V/xxx-yy/zz\nMitglied : E/xxxxx"
				+ "\nDisziplin: K13.P2\nKaliber  : 9x19mm\nTreffer  : 45\n--------------------------"
				+ "\nErgebnis : 45  --  90.0%\n==========================\n", lang.getStringExtra(Intent.EXTRA_TEXT));
		Intent kurz = mail(k13, R.id.KDetailSendShort, "Training");
		assertEquals("DSU - Ergebnis Training (K13.P2)", kurz.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Datum    : " + HEUTE + "\nAnlass   : Training\nDisziplin: K13.P2\n--------------------------"
				+ "\nErgebnis : 45\n==========================\n", kurz.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(k13).clickMenuItem(R.id.KDetailSendShort);
		// Cancelling the occasion dialog must start no mail at all.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(k13).getNextStartedActivity());
	}

	@Test
	public void mailenAusK3UndK36() {
		k3 k3 = rechner(1);
		assertFalse(sendenAn(k3, R.id.KDetailSendLong, R.id.KDetailSendShort));
		rechne(k3, "300", null);
		assertTrue(sendenAn(k3, R.id.KDetailSendLong, R.id.KDetailSendShort));
		assertTrue(mail(k3, R.id.KDetailSendLong, "").getStringExtra(Intent.EXTRA_TEXT).contains("\nErgebnis : 300  --  96.8%\n"));
		// An empty occasion is inserted as is, which leaves two spaces before the bracket in the
		// short subject.
		assertEquals("DSU - Ergebnis  (K3)", mail(k3, R.id.KDetailSendShort, "").getStringExtra(Intent.EXTRA_SUBJECT));

		k36 k36 = rechner(8);
		rechne(k36, "400", "290");
		assertTrue(sendenAn(k36, R.id.KDetailSendLong, R.id.KDetailSendShort));
		String lang = mail(k36, R.id.KDetailSendLong, "Pokal").getStringExtra(Intent.EXTRA_TEXT);
		// The K36 long mail adds a time line under the hits and shows the credited result.
		assertTrue(lang, lang.contains("\nTreffer  : 400\nZeit     : 290\n--------------------------\nErgebnis : 430  --  89.6%\n"));
		assertEquals("DSU - Ergebnis Pokal (K36.P2)", mail(k36, R.id.KDetailSendShort, "Pokal").getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
