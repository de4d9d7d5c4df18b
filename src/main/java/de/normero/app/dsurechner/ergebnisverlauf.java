/*
 * Lists the rows of the dsuRechner table in the private SQLite database DSURechnerDB, newest
 * first, and opens a detail screen for a tapped row. The options menu can export all rows to a
 * semicolon-separated file on external storage, import rows from such a file, or empty the table,
 * and each of these runs only after a confirmation dialog. onResume builds the list on its own
 * long-lived connection and cursor. The three menu actions share a second connection field, which
 * each action opens and then closes itself. Import and delete call onResume afterwards to refresh
 * the list, and every path creates the table first if it is absent.
 */
package de.normero.app.dsurechner;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ergebnisverlauf extends ListActivity {
	
	/**
	 * Used only by dbexport, dbimport and dbloeschen, each of which opens it at the start and
	 * closes it in a finally block, so it is not held open between actions.
	 */
	SQLiteDatabase dsuRechnerDB = null;
	// The list's cursor reads its rows lazily, so its database stays open until the list is
	// reloaded or the screen is destroyed.
	SQLiteDatabase verlaufDB = null;
	/**
	 * Concatenated into every SQL statement in this class, so all of them address the same table.
	 */
	String TableName = "dsuRechner";	
	SimpleCursorAdapter adapter;
	/**
	 * Cursor behind the list; onListItemClick reads the row id from it by list position, so it
	 * must be the cursor the adapter currently shows.
	 */
	Cursor c;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ergebnisverlauf);
	}

	@Override
	public void onResume() {
		super.onResume();		
		
		// Read on every resume, so a change made on another screen takes effect when the user
		// returns here.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean keepscreenon = preferences.getBoolean("keepscreenon", false);
		if (keepscreenon==true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		// The old cursor and connection are kept until the new adapter is set. If opening or
		// querying fails, they stay open, still back the list, and only a toast appears. On the
		// first resume both are null.
		Cursor alterCursor = c;
		SQLiteDatabase alteDB = verlaufDB;
		try {
			verlaufDB = this.openOrCreateDatabase("DSURechnerDB", Context.MODE_PRIVATE, null);
			verlaufDB.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Datum VARCHAR, Disziplin VARCHAR, Kaliber VARCHAR, Treffer VARCHAR, Zeit VARCHAR, Ergebnis VARCHAR, Prozent VARCHAR, Waffe VARCHAR);");
			// Sorting by _id DESC puts the highest id on top. SELECT * returns _id as column 0 for
			// the table created here, and onListItemClick relies on that.
			c = verlaufDB.rawQuery("SELECT * FROM " + TableName + " ORDER BY _id DESC", null);
			// SimpleCursorAdapter needs a column named _id. The four columns map to the four views
			// by their position in the two arrays.
			adapter = new SimpleCursorAdapter(this, R.layout.list_item2, c,
					new String[] {"_id", "Datum", "Disziplin", "Prozent"},
					new int[] {R.id.Ergebnisverlauf_ListID, R.id.Ergebnisverlauf_ListDatum, R.id.Ergebnisverlauf_ListDisziplin, R.id.Ergebnisverlauf_ListProzent }, CursorAdapter.FLAG_AUTO_REQUERY);
						
			// Adapter zuweisen
			setListAdapter(adapter);
			// die vorige Liste freigeben, erst wenn die neue steht
			if (alterCursor != null) alterCursor.close();
			if (alteDB != null) alteDB.close();

		} catch(Exception e){
			Toast.makeText(getBaseContext(), "Datenbankfehler: " + e, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the database it reads from.
		if (c != null) c.close();
		if (verlaufDB != null) verlaufDB.close();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// beim Anklicken eines List-Items wird dessen ID ermittelt und die Detailansicht des Ergebnisses geöffnet
		c.moveToPosition(position);
		int ergebnisId = c.getInt(0);		
		Intent detailansicht = new Intent();
		// The target activity is given by explicit class name and receives the row id under the
		// extra key "id".
		detailansicht.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.ergeb_detail");
		detailansicht.putExtra("id", ergebnisId);
		startActivity(detailansicht);	
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ergeb_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each of the three items shows a dialog with setCancelable(false), so only its buttons
		// close it, and only the positive button runs the export, import or delete.
		switch (item.getItemId()) {
		
		case R.id.ergebexport:
			AlertDialog.Builder frage1 = new AlertDialog.Builder(this);
			frage1.setTitle("CSV-Export")
			.setMessage("Die Datenbank wird als CSV-Datei in das Unterverzeichnis 'DSURechner' der SD-Karte exportiert.")
			.setCancelable(false)
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dbexport();
						}
					})
					.setNegativeButton("Abbrechen",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert1 = frage1.create();  
			alert1.show();
			return true;
		case R.id.ergebimport:
			AlertDialog.Builder frage2 = new AlertDialog.Builder(this);
			frage2.setTitle("CSV-Import")
			.setMessage("Bitte platzieren Sie die Importdatei als 'DSURechnerImport.csv' im Unterverzeichnis 'DSURechner' der SD-Karte.\n\nBenutzen Sie bitte genau das Format einer Export-Datei, inklusive der Überschriftenzeile! Diese wird beim Import automatisch übersprungen.")
			.setCancelable(false)
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dbimport();
						}
					})
					.setNegativeButton("Abbrechen",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert2 = frage2.create();  
			alert2.show();
			return true;			
		case R.id.ergebdelete:
			AlertDialog.Builder frage3 = new AlertDialog.Builder(this);
			frage3.setTitle("Datenbank löschen")
			.setMessage("Wollen Sie die gesamte Datenbank wirklich löschen?")
			.setCancelable(false)
			.setPositiveButton("Ja",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dbloeschen();
						}
					})
					.setNegativeButton("Nein",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert3 = frage3.create();  
			alert3.show();
			return true;			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected void dbexport(){

		// The file name carries the time to the minute, so a second export within the same minute
		// gets the same name and FileWriter replaces the earlier file.
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd_HH.mm");
		Date dt = new Date();
		String datum = df.format(dt);

		// The header holds the same eight columns in the same order that dbimport reads by index.
		// _id is not exported, so imported rows get new ids.
		String Data = "Datum;Disziplin;Kaliber;Treffer;Zeit;Ergebnis;Prozent;Waffe\n";
		String Datei = Environment.getExternalStorageDirectory() + "/DSURechner/" + datum + "_DSURechner.csv";

		// Without mounted external storage, nothing is read or written and only a toast is shown.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			File SDDir = new File(Environment.getExternalStorageDirectory() + "/DSURechner");
			// Only the last directory level is created. If a plain file already has that name, the
			// later write fails and reports a Dateifehler toast.
			if ((!SDDir.exists() || !SDDir.isDirectory())) SDDir.mkdir();

			try {
				dsuRechnerDB = this.openOrCreateDatabase("DSURechnerDB", Context.MODE_PRIVATE, null);
				dsuRechnerDB.execSQL("CREATE TABLE IF NOT EXISTS " + TableName 
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Datum VARCHAR, Disziplin VARCHAR, Kaliber VARCHAR, Treffer VARCHAR, Zeit VARCHAR, Ergebnis VARCHAR, Prozent VARCHAR, Waffe VARCHAR);");
				// Ascending order writes the oldest row first, so a later import inserts the rows
				// in the same relative order.
				Cursor c2 = dsuRechnerDB.rawQuery("SELECT * FROM " + TableName + " ORDER BY _id ASC", null);

				// Spaltenindizes der exportierten Spalten bestimmen
				int spalteDatum = c2.getColumnIndex("Datum");
				int spalteDisziplin = c2.getColumnIndex("Disziplin");
				int spalteKaliber = c2.getColumnIndex("Kaliber");
				int spalteTreffer = c2.getColumnIndex("Treffer");
				int spalteZeit = c2.getColumnIndex("Zeit");
				int spalteErgebnis = c2.getColumnIndex("Ergebnis");
				int spalteProzent = c2.getColumnIndex("Prozent");
				int spalteWaffe = c2.getColumnIndex("Waffe");

				// On an empty table moveToFirst returns false, and the file then holds only the
				// header line.
				if (c2.moveToFirst()){
					c2.moveToFirst();
					if (c2 != null) {
						do {	
							// The whole file is built in memory as one string. A NULL cell comes
							// back from getString as null and is written as the text "null".
							Data = Data 
									+ c2.getString(spalteDatum) + ";"
									+ c2.getString(spalteDisziplin) + ";"
									+ c2.getString(spalteKaliber) + ";"
									+ c2.getString(spalteTreffer) + ";"
									+ c2.getString(spalteZeit) + ";"
									+ c2.getString(spalteErgebnis) + ";"
									+ c2.getString(spalteProzent) + ";"
									+ c2.getString(spalteWaffe) + "\n";
						}while(c2.moveToNext());
					}
				}
				c2.close();

				try {

					// Writing happens after the cursor is closed, in its own try block, so file
					// errors report Dateifehler rather than Datenbankfehler.
					BufferedWriter out = new BufferedWriter(new FileWriter(Datei));
					out.write(Data);
					out.close();
					Toast.makeText(getBaseContext(), "Daten wurden nach " + Datei + " gespeichert.", Toast.LENGTH_SHORT).show();

				} catch (IOException x) {

					Toast.makeText(getBaseContext(), "Dateifehler: " + x, Toast.LENGTH_SHORT).show();
					Log.e("Error", "Error", x);
				}


			} catch(Exception e){
				Toast.makeText(getBaseContext(), "Datenbankfehler: " + e, Toast.LENGTH_SHORT).show();
				Log.e("Error", "Error", e);
			} finally {
				// Closes the connection whether the query or the write failed.
				if (dsuRechnerDB != null) dsuRechnerDB.close();
			}

		} else Toast.makeText(getBaseContext(), "Das externe Speichermedium ist nicht eingehängt oder nicht beschreibbar!", Toast.LENGTH_SHORT).show();

	}
	
	protected void dbimport() {

		String RowData[] = null;
		int zeile = 0;
		String datum = null;
		String disziplin = null;
		String kaliber = null;
		String treffer = null;
		String zeit = null;
		String ergebnis = null;
		String prozent = null;
		String waffe = null;	
		String Datei = Environment.getExternalStorageDirectory() + "/DSURechner/DSURechnerImport.csv";	

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			File SDDir = new File(Environment.getExternalStorageDirectory() + "/DSURechner");
			if ((!SDDir.exists() || !SDDir.isDirectory())) SDDir.mkdir();

			try {

				// The file is opened before the database. If it is missing, FileNotFoundException
				// reaches the outer catch and the database is never opened.
				BufferedReader in = new BufferedReader(new FileReader(Datei));

				try {
					dsuRechnerDB = this.openOrCreateDatabase("DSURechnerDB", Context.MODE_PRIVATE, null);
					dsuRechnerDB.execSQL("CREATE TABLE IF NOT EXISTS " + TableName 
							+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Datum VARCHAR, Disziplin VARCHAR, Kaliber VARCHAR, Treffer VARCHAR, Zeit VARCHAR, Ergebnis VARCHAR, Prozent VARCHAR, Waffe VARCHAR);");
									
					String csvZeile;
	                while ((csvZeile = in.readLine()) != null) {

	                	// The limit -1 keeps trailing empty fields, so a line ending in an empty
	                	// value still yields eight parts. A shorter line throws into the catch
	                	// below; rows inserted before it stay, since there is no transaction.
	                	RowData = csvZeile.split(";", -1);
	                	// The header line is also split and indexed, so a header with fewer than
	                	// eight fields throws before any row is inserted. Fields after the eighth
	                	// are ignored.
	                	datum = RowData[0];
	                	disziplin = RowData[1];
	                	kaliber = RowData[2];
	                	treffer = RowData[3];
	                	zeit = RowData[4];
	                	ergebnis = RowData[5];
	                	prozent = RowData[6];
	                	waffe = RowData[7];

	                	// die erste Zeile ist die Überschriftenzeile und wird übersprungen
	                	if (zeile > 0) dsuRechnerDB.execSQL("INSERT INTO " + TableName + " (Datum, Disziplin, Kaliber, Treffer, Zeit, Ergebnis, Prozent, Waffe) VALUES (?, ?, ?, ?, ?, ?, ?, ?);",
		                		new Object[] {
		                		datum, 
		                		disziplin, 
		                		kaliber,
		                		treffer,
		                		zeit, 
		                		ergebnis, 
		                		prozent,
		                		waffe });
	                	zeile++;
	                }
	                
	                // Rebuilds the list on its own connection so the imported rows appear. It runs
	                // while dsuRechnerDB is still open, and that connection is closed in the
	                // finally block.
	                onResume();
	                Toast.makeText(getBaseContext(), Datei + " wurde importiert.", Toast.LENGTH_SHORT).show();

				} catch(Exception e){
					Toast.makeText(getBaseContext(), "Datenbankfehler: " + e, Toast.LENGTH_SHORT).show();
				} finally {
					if (dsuRechnerDB != null) dsuRechnerDB.close();
					// Runs after the database is closed. An IOException from closing the reader
					// reaches the outer catch as a Dateifehler.
					in.close();
				}

			} catch (FileNotFoundException e) {
				Toast.makeText(getBaseContext(), "Datei nicht gefunden: " + Datei, Toast.LENGTH_SHORT).show();
				Log.e("Error", "Error", e);
			} catch (IOException x) {
				Toast.makeText(getBaseContext(), "Dateifehler: " + x, Toast.LENGTH_SHORT).show();
			}

		} else Toast.makeText(getBaseContext(), "Das externe Speichermedium ist nicht eingehängt oder nicht beschreibbar!", Toast.LENGTH_SHORT).show();
		
	}
		
	protected void dbloeschen(){
		
		try {
			dsuRechnerDB = this.openOrCreateDatabase("DSURechnerDB", Context.MODE_PRIVATE, null);
			// Creating the table first keeps DROP TABLE from failing when the table is absent. It
			// is then recreated empty, so the list query and later inserts find it.
			dsuRechnerDB.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Datum VARCHAR, Disziplin VARCHAR, Kaliber VARCHAR, Treffer VARCHAR, Zeit VARCHAR, Ergebnis VARCHAR, Prozent VARCHAR, Waffe VARCHAR);");
			String DROP_TABLE = "DROP TABLE " + TableName + ";";
			dsuRechnerDB.execSQL(DROP_TABLE);
			
			dsuRechnerDB.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Datum VARCHAR, Disziplin VARCHAR, Kaliber VARCHAR, Treffer VARCHAR, Zeit VARCHAR, Ergebnis VARCHAR, Prozent VARCHAR, Waffe VARCHAR);");
			// Requeries the now empty table, which shows an empty list and closes the previous
			// cursor and connection.
			onResume();
			Toast.makeText(getBaseContext(), "Datenbank wurde gelöscht.", Toast.LENGTH_SHORT).show();
			
		} catch(Exception e){
			Toast.makeText(getBaseContext(), "Datenbankfehler: " + e, Toast.LENGTH_SHORT).show();
		} finally {
			if (dsuRechnerDB != null) dsuRechnerDB.close();
		}					
	}
			
}
