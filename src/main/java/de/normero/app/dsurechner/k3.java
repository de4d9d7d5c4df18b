/*
 * Lets the user enter a hit count for a shooting discipline, turns it into a percentage of the
 * maximum and colour-codes it, and can store the result in a local SQLite table or pass it to an
 * email app. onCreate reads the discipline data from the starting intent's extras and wires the
 * listeners. Pressing the calculate button validates the input and sets the flags that enable
 * saving and the send menu items. Any edit to the input resets those flags. The "erfassen" screen
 * can return a value that fills the input. Saving and sending both use the values from the last
 * successful calculation.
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

public class k3 extends Activity { 

	private TextView disziplinUeberschrift;
	private EditText Treffereingabe;
	private Button rechneButton;
	private Button gotoerfassenButton;
	private Button speichernButton;
	private TextView ergebnisAusgabe;
	/**
	 * These defaults are replaced in onCreate. If an extra is missing, Bundle.getString yields
	 * null, which then takes their place.
	 */
	String disziplin = "Disziplin: nichts angegeben (2)";
	/**
	 * treffer_max is the divisor for the percentage and the upper bound for valid input. It comes
	 * from the "treffer_max" extra.
	 */
	double treffer = 0.00, treffer_max = 0.00;
	/**
	 * fehler marks rejected input, berechnet a successful calculation, and gespeichert a completed
	 * save. The send menu checks berechnet && !fehler.
	 */
	boolean fehler = false, berechnet = false, gespeichert = false;
	double ergebnis = 0.00;
	String email = "E-Mail: nichts eingegeben (2)";
	String waffenname = "Name: nichts eingegeben (2)";
	String kaliber = "Kaliber: nichts eingegeben (2)";
	String verein = "Verein: nichts eingegeben (2)";
	String mitglied = "Mitglied: nichts eingegeben (2)";
	String anlass = "";
	DecimalFormat df0 = new DecimalFormat("0");
	DecimalFormat df1 = new DecimalFormat("0.0");
	SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
	java.util.Date dt=new java.util.Date();
	/**
	 * The date is formatted once, when the instance is created, so a screen left open past
	 * midnight still uses the earlier date for saves and emails.
	 */
	String datum = df.format(dt);
	/**
	 * The handle is opened and closed inside each dbspeichern call and is not kept between saves.
	 */
	SQLiteDatabase dsuRechnerDB = null;
	String TableName = "dsuRechner";


	
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.k1_27);
			// Requires the starting intent to carry extras, because getExtras() is dereferenced
			// directly.
			disziplin = getIntent().getExtras().getString("disziplin");
			waffenname = getIntent().getExtras().getString("waffenname");			
			treffer_max = getIntent().getExtras().getDouble("treffer_max");
			kaliber = getIntent().getExtras().getString("kaliber");
			email = getIntent().getExtras().getString("mail");
			verein = getIntent().getExtras().getString("verein");
			mitglied = getIntent().getExtras().getString("mitglied");

			ergebnisAusgabe = (TextView) findViewById(R.id.ErgebnisAusgabe);
			rechneButton = (Button) findViewById(R.id.RechneButton);
			gotoerfassenButton = (Button) findViewById(R.id.GotoErfassenButton);
			speichernButton = (Button) findViewById(R.id.SpeichernButton);
			speichernButton.setEnabled(false);
			disziplinUeberschrift = (TextView) findViewById(R.id.DisziplinUeberschrift);
			disziplinUeberschrift.setText("Disziplin " + disziplin);

			Treffereingabe = (EditText) findViewById(R.id.TrefferEingabe);
			// The hint shows the maximum without decimals; for example, a treffer_max of 30.0
			// gives "max. 30".
			Treffereingabe.setHint("max. "+df0.format(treffer_max));
			InputFilter[] FilterArray = new InputFilter[1];
			// Limits the input to three characters.
			FilterArray[0] = new InputFilter.LengthFilter(3);
			Treffereingabe.setFilters(FilterArray);
			
			
			
			gotoerfassenButton.setEnabled(true);

			

            // Any edit invalidates the shown result. It clears the output and disables saving, so
            // a stored value always matches the text currently in the field.
            Treffereingabe.addTextChangedListener(new TextWatcher() {


                public void afterTextChanged(Editable s) {
					berechnet = false;
					gespeichert = false;
					ergebnisAusgabe.setText("");
					ergebnisAusgabe.setBackgroundColor(Color.TRANSPARENT);
					ergebnisAusgabe.setTextColor(Color.GRAY);
					speichernButton.setEnabled(false);
                }


                public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                }


                public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                }
            });


			gotoerfassenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent();
				// The request code 112 is the one onActivityResult checks before accepting a
				// returned value.
				myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.erfassenk3");
				startActivityForResult(myIntent, 112);
			}
			});
		

			rechneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fehler = false; berechnet = false; gespeichert = false;
				String temp = Treffereingabe.getText().toString();
				// An empty field is mapped to -1, so it falls into the negative-input error branch
				// below instead of reaching parseDouble as an empty string.
				if ("".equals(temp)) { temp = "-1"; }
				treffer = Double.parseDouble(temp);
				if (treffer < 0.00) {
					Toast.makeText(getBaseContext(), "Bitte korrekte Trefferzahl eingeben! ", Toast.LENGTH_SHORT).show();
					ergebnisAusgabe.setText("Fehler"); 
					ergebnisAusgabe.setBackgroundColor(Color.TRANSPARENT);
					ergebnisAusgabe.setTextColor(Color.RED);	
					fehler = true;
					speichernButton.setEnabled(false);
				} else if (treffer > treffer_max) {
					Toast.makeText(getBaseContext(), "Es sind maximal " + df0.format(treffer_max) + " Treffer möglich!", Toast.LENGTH_SHORT).show();
					ergebnisAusgabe.setText("Fehler"); 
					ergebnisAusgabe.setBackgroundColor(Color.TRANSPARENT);
					ergebnisAusgabe.setTextColor(Color.RED);
					fehler = true;
					speichernButton.setEnabled(false);
				} else {
					// The percentage is the hit count relative to the maximum; for example, 27 of
					// 30 gives 90.0 %, and the output reads "27 - 90,0 %" or "27 - 90.0 %"
					// depending on the locale.
					ergebnis = treffer / treffer_max*100;
					ergebnisAusgabe.setText(df0.format(treffer)+" - "+
							df1.format(ergebnis)+" %");
					berechnet = true;
					speichernButton.setEnabled(true);
					// Colour bands: 90 % or more is green, from 80 % up to 90 % is yellow, and
					// anything below is red. For example, 24 of 30 (exactly 80.0) is yellow.
					if (ergebnis >= 90.00d) {
						ergebnisAusgabe.setBackgroundColor(Color.GREEN);
						ergebnisAusgabe.setTextColor(Color.BLACK);	
						}
					
					else if (ergebnis >= 80.00d) {
						ergebnisAusgabe.setBackgroundColor(Color.YELLOW);
						ergebnisAusgabe.setTextColor(Color.BLACK);
					} else  {
						ergebnisAusgabe.setBackgroundColor(Color.RED);
						ergebnisAusgabe.setTextColor(Color.BLACK);
					}
				}
			}
			});
			speichernButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// On a failed save the flags and the enabled button stay as they are, so the
					// user can try again.
					if (!dbspeichern()) return;
   					Toast.makeText(getBaseContext(), "Ergebnis wurde gespeichert.", Toast.LENGTH_SHORT).show();
					gespeichert = true;	
					speichernButton.setEnabled(false);
			}
			
			});




	}

	/**
	 * Re-reading the preference on every resume applies a change made on another screen as soon as
	 * the user returns here.
	 */
	public void onResume() {  // liest Status von Einstellung keepscreenon
		super.onResume();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean keepscreenon = preferences.getBoolean("keepscreenon", false);
		if (keepscreenon) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        if (requestCode == 112) {
			if (resultCode == Activity.RESULT_OK) {
                String temp = data.getStringExtra("Uebertrag");
				// An empty return value leaves the current input untouched. A non-empty one is
				// written into the field, which fires the text watcher and resets any earlier
				// result.
				if (temp.equals("")) {
					//nix machen
				} else {
					Treffereingabe.setText(temp);
				}
			}
		}
	}
			
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.k_menu, menu);
		return true;
		}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		// Reached each time the menu is prepared, so the enabled state always follows the current
		// flags.
		super.onPrepareOptionsMenu(menu);	
		MenuItem itemsend1 = menu.findItem(R.id.KDetailSendLong);
		MenuItem itemsend2 = menu.findItem(R.id.KDetailSendShort);
		
		// Sending is allowed only after a successful calculation whose input has not been edited
		// since, because the watcher clears berechnet.
		if (berechnet && !fehler) {
			//Versenden freigeben
			itemsend1.setEnabled(true);
			itemsend2.setEnabled(true);
		} else {
			//Versenden ausgrauen
			itemsend1.setEnabled(false);
			itemsend2.setEnabled(false);
		}
		return true;
	}	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		AlertDialog.Builder alert1, alert2;
		
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.KDetailSendLong:
		
			// The dialog is prefilled with the last entered occasion, so it carries over between
			// sends while this activity lives.
			alert1 = new AlertDialog.Builder(this);
			alert1.setTitle("Wettkampf?");
			alert1.setMessage("Soll ein bestimmter Anlass in der eMail angegeben werden?");
			final EditText input1 = new EditText(this);
			alert1.setView(input1);
			input1.setText(anlass);
			alert1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The occasion is stored before the mail is built, because emaillangsenden
					// reads the field.
					anlass = input1.getText().toString();
					emaillangsenden();
				}});
			alert1.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}});

			alert1.show();
			return true;
		// Same dialog as the long variant, but OK leads to the short mail.
		case R.id.KDetailSendShort:

			alert2 = new AlertDialog.Builder(this);
			alert2.setTitle("Wettkampf?");
			alert2.setMessage("Soll ein bestimmter Anlass in der eMail angegeben werden?");
			final EditText input2 = new EditText(this);
			alert2.setView(input2);
			input2.setText(anlass);
			alert2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					anlass = input2.getText().toString();
					emailkurzsenden();
				}});
			alert2.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}});

			alert2.show();
			return true;


		default:
			return super.onOptionsItemSelected(item);
		}
	}		
	
	/**
	 * Builds a plain-text ACTION_SEND intent addressed to the "mail" extra. The body includes
	 * club, member and calibre, and the percentage uses df1, e.g. "27  --  90.0%".
	 */
	protected void emaillangsenden(){	
		Intent emailIntent1 = new Intent(android.content.Intent.ACTION_SEND);
		final String[] recipients1 = new String[] {email};
		emailIntent1.putExtra(android.content.Intent.EXTRA_EMAIL, recipients1);
		emailIntent1.putExtra(android.content.Intent.EXTRA_SUBJECT, 
			"DSU - "+mitglied+" - Ergebnis " + disziplin + " vom " + datum);

		emailIntent1.putExtra(android.content.Intent.EXTRA_TEXT, 
			"Datum    : " + datum + "\n" +
			"Anlass   : " + anlass + "\n" +
			"Verein   : " + verein + "\n" +
			"Mitglied : " + mitglied + "\n" +
			"Disziplin: " + disziplin + "\n" +
			"Kaliber  : " + kaliber + "\n" +
			"Treffer  : " + df0.format(treffer) + "\n" +
			"--------------------------\n" +
			"Ergebnis : " 
			+ df0.format(treffer)
			+ "  --  "
			+ df1.format(ergebnis) + "%" + "\n" +
			"==========================\n");
		emailIntent1.setType("text/plain");
		startActivity(emailIntent1);
	}

	/**
	 * Short variant: the subject carries the occasion, which is empty unless the user typed one,
	 * and the body holds only the hit count, without the percentage.
	 */
	protected void emailkurzsenden(){		
		Intent emailIntent2 = new Intent(android.content.Intent.ACTION_SEND);
		final String[] recipients2 = new String[] {email};
		emailIntent2.putExtra(android.content.Intent.EXTRA_EMAIL, recipients2);
		emailIntent2.putExtra(android.content.Intent.EXTRA_SUBJECT, 
			"DSU - Ergebnis " + anlass + " (" + disziplin + ")");

		emailIntent2.putExtra(android.content.Intent.EXTRA_TEXT, 
			"Datum    : " + datum + "\n" +
			"Anlass   : " + anlass + "\n" +
			"Disziplin: " + disziplin + "\n" +
			"--------------------------\n" +
			"Ergebnis : " + df0.format(treffer) + "\n" + 
			"==========================\n");
		emailIntent2.setType("text/plain");
		startActivity(emailIntent2);
	}

	//Die Daten in der Datenbank speichern!	

	protected boolean dbspeichern(){		
				try {           
		             // The database is opened or created on each save. The table is created on
		             // first use, and the row is inserted through bound placeholders. Zeit is
		             // always "---", both Treffer and Ergebnis receive the hit count, and Prozent
		             // gets the percentage followed by "%".
		             dsuRechnerDB = this.openOrCreateDatabase("DSURechnerDB", MODE_PRIVATE, null);  			

                   // Neue Tabelle anlegen, falls noch nicht vorhanden

  				dsuRechnerDB.execSQL( "CREATE TABLE IF NOT EXISTS " + TableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Datum VARCHAR, Disziplin VARCHAR, Kaliber VARCHAR, Treffer VARCHAR, Zeit VARCHAR, Ergebnis VARCHAR, Prozent VARCHAR, Waffe VARCHAR);" );

                   // Einen neuen Datensatz anlegen 
 				dsuRechnerDB.execSQL("INSERT INTO " + TableName + " (Datum, Disziplin, Kaliber, Treffer, Zeit, Ergebnis, Prozent, Waffe) VALUES (?, ?, ?, ?, ?, ?, ?, ?);",
 						new Object[] {
 						datum,
 						disziplin,
 						kaliber,
 						df0.format(treffer),
 						"---",
 						df0.format(treffer),
 						df1.format(ergebnis) + "%",
 						waffenname
 						});

 				} catch (Exception e) {
 					// A database error only shows a toast, and false keeps the result unsaved.
 					Toast.makeText(getBaseContext(), "Datenbankfehler: " + e, Toast.LENGTH_SHORT).show();
 					return false;
 				} finally {
                   //Datenbank schließen
 					if (dsuRechnerDB!=null) {dsuRechnerDB.close();}
 				}
 				// Reached only when opening, creating and inserting all succeeded. The finally
 				// block has already closed the database by then.
 				return true;
			}	

	


}
