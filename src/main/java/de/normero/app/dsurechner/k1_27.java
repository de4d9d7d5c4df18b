/*
 * Takes a hit count for a shooting discipline and checks it against the maximum passed in by the
 * launching Intent. It turns the count into a percentage, colours the result, and lets the user
 * store it in a local SQLite table or send it as a long or short e-mail. The fields berechnet and
 * fehler are shared state: the calculate button sets them, every edit of the input clears
 * berechnet, and onPrepareOptionsMenu reads both to allow sending. The count can also be filled in
 * by the erfassen activity through onActivityResult. Saving is possible only after a successful
 * calculation, because only that enables the save button.
 */
package de.normero.app.dsurechner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class k1_27 extends Activity {

	/**
	 * These placeholder texts are always overwritten in onCreate by the Intent extras, even with
	 * null if an extra is absent.
	 */
	String disziplin = "Disziplin: nichts angegeben (2)";
	private TextView disziplinUeberschrift;
	double treffer = 0.0;
	/**
	 * Divisor for the percentage. If the extra is absent, getDouble yields 0.0, so any positive
	 * count is rejected as above the maximum.
	 */
	double treffer_max = 0.0;
	/**
	 * Together with berechnet this decides in onPrepareOptionsMenu whether the send items are
	 * enabled.
	 */
	boolean fehler = false;
	boolean berechnet = false;
	boolean gespeichert = false;
	private EditText Treffereingabe;
	double ergebnis = 0.0;
	private TextView ergebnisAusgabe;
	private Button rechneButton;
	private Button gotoerfassenButton;
	String email = "E-Mail: nichts eingegeben (2)";
	String waffenname = "Name: nichts eingegeben (2)";
	String kaliber = "Kaliber: nichts eingegeben (2)";
	String verein = "Verein: nichts eingegeben (2)";
	String mitglied = "Mitglied: nichts eingegeben (2)";
	/**
	 * Event text kept between the two send dialogs, so the next dialog starts with the last entry.
	 */
	String anlass = "";
	private Button speichernButton;

	DecimalFormat df0 = new DecimalFormat("0");
	DecimalFormat df1 = new DecimalFormat("0.0");
	/**
	 * datum is formatted once when the activity is created, and every save and e-mail uses that
	 * date.
	 */
	SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
	Date dt = new Date();
	String datum = df.format(dt);
	/**
	 * Opened and closed again inside each dbspeichern call.
	 */
	SQLiteDatabase dsuRechnerDB = null;
	String TableName = "dsuRechner";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k1_27);
		// getExtras() must not be null here, so this activity needs a launching Intent that
		// carries these extras.
		disziplin = getIntent().getExtras().getString("disziplin");
		waffenname = getIntent().getExtras().getString("waffenname");
		treffer_max = getIntent().getExtras().getDouble("treffer_max");
		kaliber = getIntent().getExtras().getString("kaliber");
		email = getIntent().getExtras().getString("mail");
		verein = getIntent().getExtras().getString("verein");
		mitglied = getIntent().getExtras().getString("mitglied");

		// ---------------------------------------------- Button und Textstuff
		// ------------------
		ergebnisAusgabe = (TextView) findViewById(R.id.ErgebnisAusgabe);
		rechneButton = (Button) findViewById(R.id.RechneButton);
		gotoerfassenButton = (Button) findViewById(R.id.GotoErfassenButton);
		speichernButton = (Button) findViewById(R.id.SpeichernButton);
		// Stays disabled until a calculation succeeds.
		speichernButton.setEnabled(false);

		disziplinUeberschrift = (TextView) findViewById(R.id.DisziplinUeberschrift);
		disziplinUeberschrift.setText("Disziplin " + disziplin);
		Treffereingabe = (EditText) findViewById(R.id.TrefferEingabe);

		// ---------------------------------------------- Hint fuer
		// Eingabefeld, je nach
		// Disziplin
		Treffereingabe.setHint("max. " + df0.format(treffer_max));
		// ---------------------------------------------- Filter fuer
		// Eingabefeld, je nach
		// Disziplin
		if (disziplin.substring(0, 3).equals("K2L")
				|| disziplin.substring(0, 3).equals("K2.")
				|| disziplin.substring(0, 3).equals("K14")
				|| disziplin.substring(0, 3).equals("K24")
				|| disziplin.substring(0, 3).equals("K27")
				|| disziplin.substring(0, 3).equals("LHG")
				|| disziplin.substring(0, 3).equals("LHZ")
				|| disziplin.substring(0, 3).equals("LPH")
				|| disziplin.substring(0, 3).equals("LHM")) {
			// For the listed prefixes the field is limited to three characters (at most 999) and
			// the capture screen is offered. The prefix check calls substring(0, 3), so disziplin
			// needs at least three characters.
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(3);
			Treffereingabe.setFilters(FilterArray);
			gotoerfassenButton.setEnabled(true);
		} else {
			// Other disciplines cannot open the capture screen, so the count must be typed in.
			gotoerfassenButton.setEnabled(false);
		}

		// -------------------------------------------- Wenn sich die Eingabe
		// aendert, alle
		// Ergebnisse wieder loeschen
		Treffereingabe.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit invalidates the earlier result, so saving or sending can't use treffer
				// and ergebnis values that no longer match the field.
				berechnet = false;
				gespeichert = false;
				ergebnisAusgabe.setText("");
				ergebnisAusgabe.setBackgroundColor(Color.TRANSPARENT);
				ergebnisAusgabe.setTextColor(Color.GRAY);
				speichernButton.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// -------------------------------------------- Listener um ErfassenAktivity
		// aufzurufen
		gotoerfassenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClassName("de.normero.app.dsurechner",
						"de.normero.app.dsurechner.erfassen");
				// Request code 112 is the value onActivityResult checks for.
				startActivityForResult(myIntent, 112);
			}
		});

		// ---------------------------------------------- ListenerButtonberechnen
		// =======
		rechneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fehler = false;
				berechnet = false;
				gespeichert = false;

				String temp = Treffereingabe.getText().toString();
				// An empty field becomes -1 so it takes the error branch below. Double.parseDouble
				// throws on text that is not a number.
				if ("".equals(temp))
					temp = "-1";

				treffer = Double.parseDouble(temp);
				if (treffer < 0) {
					Toast.makeText(getBaseContext(),
							"Bitte korrekte Trefferzahl eingeben! ",
							Toast.LENGTH_SHORT).show();
					ergebnisAusgabe.setText("Fehler");
					ergebnisAusgabe.setBackgroundColor(Color.TRANSPARENT);
					ergebnisAusgabe.setTextColor(Color.RED);
					fehler = true;
					speichernButton.setEnabled(false);
				} else { // Alles ok - nun rechnen bzw. Daten uebernehmen und
							// anzeigen
					if (treffer > treffer_max) {
						Toast.makeText(
								getBaseContext(),
								"Es sind maximal "
										+ df0.format(treffer_max)
										+ " Treffer möglich!",
								Toast.LENGTH_SHORT).show();
						ergebnisAusgabe.setText("Fehler");
						ergebnisAusgabe.setBackgroundColor(Color.TRANSPARENT);
						ergebnisAusgabe.setTextColor(Color.RED);
						fehler = true;
						speichernButton.setEnabled(false);
					} else {
						// Example: 25 hits out of a maximum of 27 give 92.59..., which is shown as
						// "25 - 92.6 %".
						ergebnis = (treffer / treffer_max) * 100;
						ergebnisAusgabe.setText(df0.format(treffer) + " - "
								+ df1.format(ergebnis) + " %");
						berechnet = true;
						speichernButton.setEnabled(true);

						// At 90 % or more the background is green, from 80 % it is yellow, and
						// below that red. For example, 22 of 27 is 81.5 % and shows yellow.
						if (ergebnis >= 90.0) {
							ergebnisAusgabe.setBackgroundColor(Color.GREEN);
							ergebnisAusgabe.setTextColor(Color.BLACK);
						} else if (ergebnis >= 80.0) {
							ergebnisAusgabe.setBackgroundColor(Color.YELLOW);
							ergebnisAusgabe.setTextColor(Color.BLACK);
						} else {
							ergebnisAusgabe.setBackgroundColor(Color.RED);
							ergebnisAusgabe.setTextColor(Color.BLACK);
						}
					}
				}
			}
		});

		// ---------------------------------------------- ListenerButtonspeichern
		// =======
		speichernButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If storing fails, the button stays enabled so the user can try again.
				if (!dbspeichern()) return;
				Toast.makeText(getBaseContext(), "Ergebnis wurde gespeichert.",
						Toast.LENGTH_SHORT).show();
				gespeichert = true;
				// Disabling the button prevents a duplicate row for the same result until the next
				// successful calculation.
				speichernButton.setEnabled(false);
			}
		});

	}

	// In Preferences einstellen, ob Bildschirm an bleibt, oder nicht.
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// Reads the "keepscreenon" setting, which defaults to false, each time the activity comes
		// to the front, so a change takes effect on return.
		boolean screen_always_on = preferences.getBoolean("keepscreenon", false);
		if (screen_always_on)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// Ergebnis von Erfassen-Activity bekommen
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only answers to the capture request are handled, and only if the user confirmed there.
		if (requestCode == 112) {
			if (resultCode == RESULT_OK) {
				// eingabe ergebnis auf noch leeres Eingabefeld setzen
				// Daten ok? sonst nicht setzen!
				String temp = data.getStringExtra("Uebertrag");
				// An empty transfer string leaves the field unchanged. Setting the text fires
				// afterTextChanged, which clears any earlier result, so the user must calculate
				// again.
				if (!temp.equals(""))
					Treffereingabe.setText(temp);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// for the ActionBar
		getMenuInflater().inflate(R.menu.k_menu, menu);
		return true;
	}


	/**
	 * Both send entries are enabled only when the last calculation succeeded and the input has not
	 * been edited since.
	 */
	public boolean onPrepareOptionsMenu (Menu menu){
		super.onPrepareOptionsMenu(menu);
        MenuItem itemsend1 = menu.findItem(R.id.KDetailSendLong); 
        MenuItem itemsend2 = menu.findItem(R.id.KDetailSendShort); 
    	
        //Wenn noch nichts berechnet wurde, Senden verhindern, ansonsten zulassen - sowohl lang als auch kurz
        if (berechnet && !fehler){
        	itemsend1.setEnabled(true);
	        itemsend2.setEnabled(true);
        } else {
        	itemsend1.setEnabled(false); 
	        itemsend2.setEnabled(false); 
        }
		return true; 
	}
		
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// for the ActionBar MenuItems
		boolean retValue;
		switch (item.getItemId()) {

		case R.id.KDetailSendLong:

			
			// Asks for an optional event name, filled in with the previous entry. OK stores it in
			// anlass and sends the long mail; Abbrechen does nothing.
			AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
			alert1.setTitle("Wettkampf?");
			alert1.setMessage("Soll ein bestimmter Anlass in der eMail angegeben werden?");
			final EditText input1 = new EditText(this);
			alert1.setView(input1);
			input1.setText(anlass);
			alert1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					anlass = input1.getText().toString();
					emaillangsenden();
				}
			});
			alert1.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert1.show();	

			retValue = true;
			break;
		// Same dialog as above, but OK sends the short mail.
		case R.id.KDetailSendShort:
			
			AlertDialog.Builder alert2 = new AlertDialog.Builder(this);
			alert2.setTitle("Wettkampf?");
			alert2.setMessage("Soll ein bestimmter Anlass in der eMail angegeben werden?");
			final EditText input2 = new EditText(this);
			alert2.setView(input2);
			input2.setText(anlass);
			alert2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					anlass = input2.getText().toString();
					emailkurzsenden();
				}
			});
			alert2.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert2.show();	

			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}

	
	/**
	 * The long mail goes to the single address from the extras. Its subject holds the member,
	 * discipline and date; its body adds club, caliber, hit count and percentage.
	 */
	protected void emaillangsenden() {
		Intent emailIntent1 = new Intent(android.content.Intent.ACTION_SEND);
		String[] recipients1 = { email };
		emailIntent1.putExtra(android.content.Intent.EXTRA_EMAIL, recipients1);
		
		emailIntent1.putExtra(android.content.Intent.EXTRA_SUBJECT, "DSU - "
				+ mitglied + " - Ergebnis " + disziplin + " vom " + datum);
	
		emailIntent1.putExtra(android.content.Intent.EXTRA_TEXT,
				"Datum    : "       + datum +
				"\nAnlass   : "   + anlass + 				//Daten ueber den Schuetzen
				"\nVerein   : " + verein + 
				"\nMitglied : " + mitglied + 
				
				"\nDisziplin: " + disziplin  +				//Daten ueber die Disziplin
				"\nKaliber  : " + kaliber +			
				"\nTreffer  : " + df0.format(treffer) +
		
				"\n--------------------------" +			//Ergebnisse
				"\nErgebnis : " + df0.format(treffer) + "  --  " + df1.format(ergebnis) + "%"  +

				"\n==========================\n");
		emailIntent1.setType("text/plain");
		startActivity(emailIntent1);
	}
	
	/**
	 * The short mail puts the event name in the subject. Its body has only date, event, discipline
	 * and hit count, with no percentage.
	 */
	protected void emailkurzsenden() {
		Intent emailIntent2 = new Intent(android.content.Intent.ACTION_SEND);
		String[] recipients2 = { email };
		emailIntent2.putExtra(android.content.Intent.EXTRA_EMAIL, recipients2);
		
		emailIntent2.putExtra(android.content.Intent.EXTRA_SUBJECT, "DSU - Ergebnis " + anlass + " (" +  disziplin + ")");
		
		emailIntent2.putExtra(android.content.Intent.EXTRA_TEXT,
				"Datum    : "       + datum +
				"\nAnlass   : "   + anlass + 				//Daten ueber den Schuetzen
						
				"\nDisziplin: " + disziplin  +				//Daten ueber die Disziplin
						
				"\n--------------------------" +			//Ergebnisse
				"\nErgebnis : " + df0.format(treffer) + "\n==========================\n");
		emailIntent2.setType("text/plain");
		startActivity(emailIntent2);
	}
	
	
	
	
	// Database-Stuff
	protected boolean dbspeichern() {
		try {
			dsuRechnerDB = openOrCreateDatabase("DSURechnerDB",
					MODE_PRIVATE, null);
			// The table is created on first use, with every value column as VARCHAR. The insert
			// binds its values as parameters, writes '---' for Zeit because this screen records no
			// time, puts the hit count into both Treffer and Ergebnis, and stores the percentage
			// with a trailing "%".
			dsuRechnerDB
					.execSQL("CREATE TABLE IF NOT EXISTS "
+ TableName
							+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Datum VARCHAR, Disziplin VARCHAR, Kaliber VARCHAR, Treffer VARCHAR, Zeit VARCHAR, Ergebnis VARCHAR, Prozent VARCHAR, Waffe VARCHAR);");

			// Werte als Parameter binden, damit Hochkommas in Eingaben das SQL nicht veraendern
			dsuRechnerDB.execSQL("INSERT INTO " + TableName + " (Datum, Disziplin, Kaliber, Treffer, Zeit, Ergebnis, Prozent, Waffe) VALUES (?, ?, ?, ?, '---', ?, ?, ?);",
					new Object[] { datum, disziplin, kaliber, df0.format(treffer), df0.format(treffer), df1.format(ergebnis) + "%", waffenname });
		} catch (Exception e) {

			// A database error is reported as a toast, and false keeps the result unsaved.
			Toast.makeText(getBaseContext(), "Datenbankfehler: " + e,
					Toast.LENGTH_SHORT).show();
			// After the toast, the finally block still runs and closes the database before the
			// false reaches the save listener.
			return false;
		} finally {
			if (dsuRechnerDB != null) {
				dsuRechnerDB.close();
			} // ende if
		}
		// Reached only when both statements succeeded, which tells the save listener to mark the
		// result stored.
		return true;
	}

}
