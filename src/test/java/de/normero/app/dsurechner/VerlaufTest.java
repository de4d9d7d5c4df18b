/*
 * Covers the results history: the list of saved rows, the detail screen with its mail and delete
 * menu, CSV export to and import from the DSURechner folder on external storage, and clearing the
 * whole table. Rows are made through the real calculators with speichere, then the history is
 * opened from the start screen's menu. liste renders the visible rows to one string, and zeilen
 * from RechnerTest reads the table directly. Menu actions that ask first are answered through the
 * latest alert dialog by menu, which idles the main looper so the action has finished before the
 * assertions run.
 */
package de.normero.app.dsurechner;

import static de.normero.app.dsurechner.DSURechnerTest.prefs;
import static de.normero.app.dsurechner.DSURechnerTest.text;
import static de.normero.app.dsurechner.RechnerTest.HEUTE;
import static de.normero.app.dsurechner.RechnerTest.mail;
import static de.normero.app.dsurechner.RechnerTest.rechne;
import static de.normero.app.dsurechner.RechnerTest.rechner;
import static de.normero.app.dsurechner.RechnerTest.sendenAn;
import static de.normero.app.dsurechner.RechnerTest.zeilen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Ergebnisverlauf, Detail, CSV-Export und -Import, Löschen (Jobs 10 bis 14). */
@RunWith(RobolectricTestRunner.class)
public class VerlaufTest {

	/**
	 * Header line of an exported CSV file and of the files written for import, in the table's
	 * column order without _id.
	 */
	static final String KOPF = "Datum;Disziplin;Kaliber;Treffer;Zeit;Ergebnis;Prozent;Waffe";

	/** Rechnet in der Disziplin an Position p und speichert mit dem Speichern-Knopf. */
	static void speichere(int p, String treffer, String zeit) {
		// Goes through the real tap, calculate and save path, so rows carry the same fields as
		// when a user saves.
		Activity a = rechner(p);
		rechne(a, treffer, zeit);
		a.findViewById(R.id.SpeichernButton).performClick();
	}

	static ergebnisverlauf verlauf() {
		DSURechner main = Robolectric.setupActivity(DSURechner.class);
		shadowOf(main).clickMenuItem(R.id.verlauf);
		return Robolectric.buildActivity(ergebnisverlauf.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Die Zeilen der Liste, wie sie auf dem Bildschirm stehen. */
	static String liste(ergebnisverlauf v) {
		ListView list = v.getListView();
		// Idling lets the list lay out its rows; only children that exist after layout are read,
		// each as id, date, discipline and percentage.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View z = list.getChildAt(i);
			for (int id : new int[] { R.id.Ergebnisverlauf_ListID, R.id.Ergebnisverlauf_ListDatum,
					R.id.Ergebnisverlauf_ListDisziplin, R.id.Ergebnisverlauf_ListProzent }) {
				s.append(((TextView) z.findViewById(id)).getText()).append(' ');
			}
			s.append('\n');
		}
		return s.toString();
	}

	/** Wählt einen Menüeintrag und antwortet im Dialog mit dem Knopf knopf. */
	static void menu(Activity a, int item, int knopf) {
		shadowOf(a).clickMenuItem(item);
		// The positive button confirms and the negative one cancels the dialog the item opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(knopf).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File ordner() {
		// Export target and import source; tests that check for this folder depend on whether
		// storage is marked mounted.
		return new File(Environment.getExternalStorageDirectory(), "DSURechner");
	}

	static ergeb_detail detail(ergebnisverlauf v, int position) {
		// Positions count in list order, newest first, so position 0 is the latest saved row.
		shadowOf(v.getListView()).performItemClick(position);
		Intent intent = shadowOf(v).getNextStartedActivity();
		assertEquals(ergeb_detail.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ergeb_detail.class, intent).setup().get();
	}

	@Test
	public void ergebnisverlauf() {
		speichere(2, "45", null);
		speichere(8, "400", "290");
		ergebnisverlauf v = verlauf();
		// Newest row first: the K36 result with id 2 above the K13 result with id 1, and tapping
		// position 1 starts the detail with id 1.
		assertEquals("2 " + HEUTE + " K36.P2 89.6% \n1 " + HEUTE + " K13.P2 90.0% \n", liste(v));
		shadowOf(v.getListView()).performItemClick(1);
		Intent intent = shadowOf(v).getNextStartedActivity();
		assertEquals(ergeb_detail.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("id", 0));

		// eine lange Liste: die hinteren Zeilen liest der Cursor erst beim Antippen nach
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("DSURechnerDB", 0, null);
		db.beginTransaction();
		// 3000 extra rows with 1000-character weapon names, written in one transaction, make a
		// list of 3002 rows.
		for (int i = 0; i < 3000; i++) {
			db.execSQL("INSERT INTO dsuRechner (Datum, Disziplin, Waffe) VALUES (?, 'K2.P2', ?)", new Object[] { HEUTE, "W".repeat(1000) });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		v = verlauf();
		// In a newest-first list of 3002 rows the last position 3001 is the oldest row, whose id
		// must still be 1.
		shadowOf(v.getListView()).performItemClick(3001);
		assertEquals(1, shadowOf(v).getNextStartedActivity().getIntExtra("id", 0));
	}

	@Test
	public void ergebnisDetail() {
		speichere(8, "400", "290");
		ergeb_detail d = detail(verlauf(), 0);
		int[] ids = { R.id.DatumAusgabe, R.id.DisziplinAusgabe, R.id.KaliberAusgabe, R.id.TrefferAusgabe, R.id.ZeitAusgabe,
				R.id.ErgebnisAusgabe, R.id.ProzentAusgabe, R.id.WaffeAusgabe };
		// The detail screen shows every stored column, including the time 290 and the credited
		// result 430.
		String[] werte = { HEUTE, "K36.P2", "9x19mm", "400", "290", "430", "89.6%", "Kurzwaffe 1" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(werte[i], text(d, ids[i]));
		}
		assertTrue(sendenAn(d, R.id.DetailSendLong, R.id.DetailSendShort));
	}

	@Test
	public void detailMailen() {
		speichere(2, "45", null);
		// The mail settings change after saving, so the detail mail takes address, club and member
		// from the current settings, not from the stored row.
		prefs().edit().putString("zielEmail", "verein@example.org").putString("vereinsNummer", "V/1")
				.putString("mitgliedsNummer", "E/2").commit();
		ergeb_detail d = detail(verlauf(), 0);
		Intent lang = mail(d, R.id.DetailSendLong, "Pokal");
		assertArrayEquals(new String[] { "verein@example.org" }, lang.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("DSU - E/2 - Ergebnis K13.P2 vom " + HEUTE, lang.getStringExtra(Intent.EXTRA_SUBJECT));
		// Unlike the calculator's long mail for K13, the detail mail always has a time line, here
		// with "---".
		assertEquals("Datum    : " + HEUTE + "\nAnlass   : Pokal\nVerein   : V/1\nMitglied : E/2\nDisziplin: K13.P2"
				+ "\nKaliber  : 9x19mm\nTreffer  : 45\nZeit     : ---\n--------------------------"
				+ "\nErgebnis : 45  --  90.0%\n==========================\n", lang.getStringExtra(Intent.EXTRA_TEXT));
		Intent kurz = mail(d, R.id.DetailSendShort, "Pokal");
		assertEquals("DSU - Ergebnis Pokal (K13.P2)", kurz.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Datum    : " + HEUTE + "\nAnlass   : Pokal\nDisziplin: K13.P2\n--------------------------"
				+ "\nErgebnis : 45\n==========================\n", kurz.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void detailLoeschen() {
		speichere(2, "45", null);
		speichere(2, "40", null);
		// Position 1 is the older row, the one with 45 hits.
		ergeb_detail d = detail(verlauf(), 1);
		// Cancelling leaves both rows; confirming deletes only the shown row, keeps the row with
		// 40 hits, blanks the screen fields and disables both send entries.
		menu(d, R.id.DetailDelete, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, zeilen().size());
		menu(d, R.id.DetailDelete, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Eintrag wurde gel\u00f6scht.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(List.of(HEUTE, "K13.P2", "9x19mm", "40", "---", "40", "80.0%", "Kurzwaffe 1")), zeilen());
		assertEquals("", text(d, R.id.DisziplinAusgabe));
		assertEquals("", text(d, R.id.WaffeAusgabe));
		assertFalse(sendenAn(d, R.id.DetailSendLong, R.id.DetailSendShort));
	}

	@Test
	public void csvExport() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		speichere(2, "45", null);
		speichere(8, "400", "290");
		menu(verlauf(), R.id.ergebexport, AlertDialog.BUTTON_POSITIVE);
		File[] dateien = ordner().listFiles();
		assertEquals(1, dateien.length);
		// The name starts with the export time as year.month.day_hour.minute and ends with
		// _DSURechner.csv.
		assertTrue(dateien[0].getName(), dateien[0].getName().matches("\\d{4}\\.\\d\\d\\.\\d\\d_\\d\\d\\.\\d\\d_DSURechner\\.csv"));
		// Rows follow the header oldest first, with the stored fields separated by semicolons.
		assertEquals(List.of(KOPF, HEUTE + ";K13.P2;9x19mm;45;---;45;90.0%;Kurzwaffe 1",
				HEUTE + ";K36.P2;9x19mm;400;290;430;89.6%;Kurzwaffe 1"), Files.readAllLines(dateien[0].toPath()));
		assertEquals("Daten wurden nach " + dateien[0] + " gespeichert.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void csvExportOhneSpeicherkarte() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		speichere(2, "45", null);
		menu(verlauf(), R.id.ergebexport, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Das externe Speichermedium ist nicht eingeh\u00e4ngt oder nicht beschreibbar!", ShadowToast.getTextOfLatestToast());
		// With storage unmounted the export only warns and does not create the folder.
		assertFalse(ordner().exists());
	}

	@Test
	public void csvImport() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The import reads the fixed file name DSURechnerImport.csv from this folder.
		ordner().mkdir();
		File datei = new File(ordner(), "DSURechnerImport.csv");
		Files.writeString(datei.toPath(), KOPF + "\n01.02.2026;K2.P3;.38Special;190;---;190;95.0%;Revolver\n"
				+ "03.02.2026;KPEL.G2;9x19mm;50;---;50;83.3%;Pistole\n04.02.2026;K3;9x19mm;300;---;300;96.8%;\n");
		ergebnisverlauf v = verlauf();
		menu(v, R.id.ergebimport, AlertDialog.BUTTON_POSITIVE);
		assertEquals(datei + " wurde importiert.", ShadowToast.getTextOfLatestToast());
		// Imported rows get new ids in file order, and an empty last field is stored as an empty
		// weapon name.
		assertEquals("3 04.02.2026 K3 96.8% \n2 03.02.2026 KPEL.G2 83.3% \n1 01.02.2026 K2.P3 95.0% \n", liste(v));
		assertEquals(List.of("01.02.2026", "K2.P3", ".38Special", "190", "---", "190", "95.0%", "Revolver"), zeilen().get(0));
		assertEquals("", zeilen().get(2).get(7));
	}

	@Test
	public void csvImportFehler() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		speichere(2, "45", null);
		ergebnisverlauf v = verlauf();
		menu(v, R.id.ergebimport, AlertDialog.BUTTON_POSITIVE);
		File datei = new File(ordner(), "DSURechnerImport.csv");
		// Without the import file the history reports the path it looked for.
		assertEquals("Datei nicht gefunden: " + datei, ShadowToast.getTextOfLatestToast());

		menu(v, R.id.ergebexport, AlertDialog.BUTTON_POSITIVE);
		File export = ordner().listFiles()[0];
		// Re-importing an export of the one saved row adds an identical row, so duplicates are not
		// skipped.
		assertTrue(export.renameTo(datei));
		menu(v, R.id.ergebimport, AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, zeilen().size());
		assertEquals(zeilen().get(0), zeilen().get(1));

		// The second data line has only three fields; the import ends with a database error toast,
		// yet the first line is already stored as the third row.
		Files.writeString(datei.toPath(), KOPF + "\n01.02.2026;K2.P3;.38Special;190;---;190;95.0%;Revolver\n01.02.2026;K3;9x19mm\n");
		menu(v, R.id.ergebimport, AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Datenbankfehler: "));
		assertEquals(3, zeilen().size());
		assertEquals("Revolver", zeilen().get(2).get(7));
	}

	@Test
	public void datenbankLoeschen() {
		speichere(2, "45", null);
		speichere(2, "40", null);
		ergebnisverlauf v = verlauf();
		// Cancelling keeps both rows; confirming empties the table and the shown list.
		menu(v, R.id.ergebdelete, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, zeilen().size());
		menu(v, R.id.ergebdelete, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Datenbank wurde gel\u00f6scht.", ShadowToast.getTextOfLatestToast());
		assertEquals("", liste(v));
		speichere(2, "30", null);
		// The next saved row gets id 1 again once the table was cleared.
		assertEquals("1 " + HEUTE + " K13.P2 60.0% \n", liste(verlauf()));
	}
}
