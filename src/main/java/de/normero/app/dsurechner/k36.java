/*
 * Screen that scores one timed shooting discipline from a hit count and a time, shows the result
 * as points and percent, and can store it in a local SQLite table or send it by e-mail. onCreate
 * takes the discipline name, time limits and personal data from the launching Intent and wires the
 * widgets. Editing either input clears the state flags, the calculate button sets them again, and
 * the save button and the send menu entries are enabled only from those flags. Another activity in
 * the package, started with request code 113, can fill in the hit field through onActivityResult.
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
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class k36 extends Activity {
	
	private EditText Treffereingabe;
	private EditText Zeiteingabe;
	private TextView disziplinUeberschrift;
	private TextView ergebnisAusgabe;
	private Button rechneButton;
	private Button gotoerfassenButton;
	private Button speichernButton;
	
	/**
	 * These defaults are overwritten in onCreate by the Intent extras; Bundle.getString returns
	 * null for a missing key, so an absent extra leaves null, not this text.
	 */
	String disziplin = "Disziplin: nichts angegeben (2)";
	double treffer = 0;
	double zeit = 0;
	double zeitgutschrift = 0;
	double zeit_min = 0;
	double zeit_null = 0;
	double zeit_max = 0;
	/**
	 * Upper bound for hits, used in validation and in the input hint; 450 plus the largest fixed
	 * time credit of 30 gives the 480 used as divisor in the percent formula.
	 */
	double treffer_max = 450;
	/**
	 * State flags: fehler marks invalid input, disq a time above zeit_max, berechnet a shown valid
	 * result, gespeichert a stored one; the text watchers reset all four.
	 */
	boolean fehler = false;
	boolean disq = false;
	boolean berechnet = false;
	boolean gespeichert = false;
	double ergebnis = 0;
	String email = "E-Mail: nichts eingegeben (2)";
	String waffenname = "Name: nichts eingegeben (2)";
	String kaliber = "Kaliber: nichts eingegeben (2)";
	String verein = "Verein: nichts eingegeben (2)";
	String mitglied = "Mitglied: nichts eingegeben (2)";
	String anlass = "";
	
	/**
	 * Both formats use the device's default locale, so the decimal separator of df1 follows it.
	 */
	DecimalFormat df0 = new DecimalFormat("0");
	DecimalFormat df1 = new DecimalFormat("0.0");
	SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
	Date dt = new Date();
	/**
	 * The date is fixed when the activity object is created, not when saving or sending, so a
	 * session that runs past midnight keeps the earlier date.
	 */
	String datum = df.format(dt);
		
	/**
	 * Opened and closed again inside every dbspeichern call; it holds no connection between saves.
	 */
	SQLiteDatabase dsuRechnerDB = null;
	String TableName = "dsuRechner";
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k36);
                
        // Daten aus dem aufrufenden Intent übernehmen
        disziplin = getIntent().getExtras().getString("disziplin");
        waffenname = getIntent().getExtras().getString("waffenname");
        zeit_min = getIntent().getExtras().getDouble("zeit_min");
        zeit_null = getIntent().getExtras().getDouble("zeit_null");
        zeit_max = getIntent().getExtras().getDouble("zeit_max");
        kaliber = getIntent().getExtras().getString("kaliber");
        email = getIntent().getExtras().getString("mail");
        verein = getIntent().getExtras().getString("verein");
        mitglied = getIntent().getExtras().getString("mitglied");
        
        
        // GUI-Objekte mit Variablen verknüpfen
        ergebnisAusgabe = (TextView) findViewById(R.id.ErgebnisAusgabe);
        rechneButton = (Button) findViewById(R.id.RechneButton);
        gotoerfassenButton = (Button) findViewById(R.id.GotoErfassenButton);
        speichernButton = (Button) findViewById(R.id.SpeichernButton);
        // Stays disabled until a valid result has been calculated.
        speichernButton.setEnabled(false);
        disziplinUeberschrift = (TextView) findViewById(R.id.DisziplinUeberschrift);
        disziplinUeberschrift.setText("Disziplin "+ disziplin);
        Treffereingabe = (EditText) findViewById(R.id.TrefferEingabe);
        Treffereingabe.setHint("max. "+df0.format(treffer_max));
        
        Treffereingabe.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any change to the hit count invalidates the shown result, so the flags, the
				// output and the save button are reset before the next calculation.
				berechnet=false;
    			gespeichert=false;
    			fehler=false;
				disq=false;
		    	ergebnisAusgabe.setText("");
		    	ergebnisAusgabe.setBackgroundColor(Color.TRANSPARENT);
		    	ergebnisAusgabe.setTextColor(Color.GRAY);
		    	speichernButton.setEnabled(false);			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
		});
        
        gotoerfassenButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent myIntent = new Intent();
		        myIntent.setClassName("de.normero.app.dsurechner","de.normero.app.dsurechner.erfassen");
		        // Request code 113 is the only one onActivityResult reacts to.
		        startActivityForResult(myIntent,113);
    		}
    	});			
        
        Zeiteingabe = (EditText) findViewById(R.id.ZeitEingabe);
        Zeiteingabe.setHint("max. "+df0.format(zeit_max));
        
        Zeiteingabe.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same reset as for the hit field, so a changed time also forces a new
				// calculation.
				berechnet=false;
    			gespeichert=false;
    			fehler=false;
    			disq=false;
		    	ergebnisAusgabe.setText("");
		    	ergebnisAusgabe.setBackgroundColor(Color.TRANSPARENT);
		    	ergebnisAusgabe.setTextColor(Color.GRAY);
		    	speichernButton.setEnabled(false);			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
		});
        
        rechneButton.setOnClickListener(new OnClickListener() {
        	       		
			@Override
			public void onClick(View v) {
        		// Flags are cleared first, so gespeichert is always false when the save-button
        		// decision below runs.
        		fehler=false;
        		disq = false;
        		berechnet=false;
        		gespeichert=false;
    			
    			String temp=Treffereingabe.getText().toString();
        		// An empty field becomes -1, which fails the range check below and so counts as an
        		// input error.
        		if ("".equals(temp)) temp="-1";
        		try {
        			// If parsing the hits fails, treffer keeps its previous value, but zeit is
        			// then set to -1 in the catch block, so fehler still results.
        			treffer = Double.parseDouble(temp);
        			temp=Zeiteingabe.getText().toString();
        			if ("".equals(temp)) temp="-1";
        			zeit = Double.parseDouble(temp);
        		} catch (NumberFormatException e) {
        			// Eine Eingabe wie "." ist keine Zahl und gilt wie ein leeres Feld als Fehler.
        			zeit = -1;
        		}
        		
        		// Treffer auf 0 bis treffer_max beschränken, Zeit darf nicht negativ sein
        		if (zeit < 0 || treffer < 0 || treffer > treffer_max){
        			fehler=true;
        			zeitgutschrift = 0;
        		} else {
        			// Zeit nicht > zeit_max?
        			if (zeit < zeit_min){
        				zeitgutschrift = 30;
        			} else {
        				if (zeit > zeit_max){
        					// A time above zeit_max disqualifies but is not an input error, so
        					// fehler stays false.
        					disq=true;
        					zeitgutschrift = 0;
        				} else {
        					// Zeitgutschrift errechnen
        					zeitgutschrift = -1 * (zeit - zeit_null);
        				}
        			}	
        		}
        		
        		
        		
        		// Ausgabe/Anzeige Fehler
        		
        		if (fehler){
        			Toast.makeText(getBaseContext(), "Bitte korrekte Trefferzahl (max. "+df0.format(treffer_max)+") und Zeit (max. "+df0.format(zeit_max)+" sec.) eingeben!", Toast.LENGTH_SHORT).show();
        			ergebnisAusgabe.setText("Fehler");
			    	ergebnisAusgabe.setBackgroundColor(Color.TRANSPARENT);
			    	ergebnisAusgabe.setTextColor(Color.RED);
			    	
        		} else {
        			if  (disq){
        				Toast.makeText(getBaseContext(), "Sie sind leider disqualifiziert! Maximal "+df0.format(zeit_max)+" Sekunden!", Toast.LENGTH_SHORT).show();
        				ergebnisAusgabe.setText("Disqual.");
				    	ergebnisAusgabe.setBackgroundColor(Color.TRANSPARENT);
				    	ergebnisAusgabe.setTextColor(Color.RED);
        			} else {
			        	// Ergebnis errechnen
			        	ergebnis = (treffer+zeitgutschrift)/480*100;
			        	// Ergebnis ausgeben
			        	ergebnisAusgabe.setText(df0.format(treffer+zeitgutschrift)+" - "+df1.format(ergebnis)+" %");
			        	berechnet=true;
			        	
			        	// Ergebnis einfärben
			        	if (ergebnis>=90) {
					    	ergebnisAusgabe.setBackgroundColor(Color.GREEN);
					    	ergebnisAusgabe.setTextColor(Color.BLACK);
				        } else if (ergebnis>=80) {
					    	ergebnisAusgabe.setBackgroundColor(Color.YELLOW);
					    	ergebnisAusgabe.setTextColor(Color.BLACK);
				        } else {
					    	ergebnisAusgabe.setBackgroundColor(Color.RED);
					    	ergebnisAusgabe.setTextColor(Color.BLACK);
				        }
        			}
        		}	
        		
        		
        		// Speichern Button aktivieren?
        		if (berechnet && !gespeichert && !fehler){
        			speichernButton.setEnabled(true);
        		} else {
        			if (fehler){
        				speichernButton.setEnabled(false);
        			} else {
        				if (gespeichert){
	        				speichernButton.setEnabled(false);
	        			} else {
	        				if (disq){
	    	        			speichernButton.setEnabled(false);
	    	        		} else {
	    	        			if (berechnet){
		    	        			speichernButton.setEnabled(false);	
		    	        		} else {
		    	        		speichernButton.setEnabled(false);
		    	        		}
	    	        		}
	    	        	}
	        		}
	        	}
			}

		});
        
        
        
        speichernButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Ergebnis speichern
        		if (!dbspeichern()) return;
        		Toast.makeText(getBaseContext(), "Ergebnis wurde gespeichert.", Toast.LENGTH_SHORT).show();
        		gespeichert = true;       		
        		speichernButton.setEnabled(false);
   			}
        });
		  
        
	}
    	 
    @Override
    public void onResume() {
        super.onResume();
        // Bildschirmdarstellung anpassen
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
    	if(preferences.getBoolean("keepscreenon", false)) {
    		   getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    	else
    	{
    		 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes or a cancelled result are ignored; an empty transfer
        // string leaves the hit field as it is, while a new value triggers the hit field's reset
        // watcher.
        if (requestCode==113 && resultCode==RESULT_OK) {
            String temp = data.getStringExtra("Uebertrag");
        	if (!temp.equals(""))
            	Treffereingabe.setText(temp);
        }
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {     
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.k_menu, menu);
        return true;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Dieser Aufruf wird jedes Mal ausgeführt, wenn
		// das Optionsmenü aufgerufen wird, damit die Menüeinträge
		// dynamisch aktualisiert werden können.
		super.onPrepareOptionsMenu(menu);
		
		MenuItem itemsend1 = menu.findItem(R.id.KDetailSendLong);	
		MenuItem itemsend2 = menu.findItem(R.id.KDetailSendShort);
		// Both send entries need a valid result, the same condition under which the score texts
		// used in the mails were computed.
		if (berechnet && !fehler && !disq){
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
    	
		// Both entries show the same dialog, prefilled with the last entered occasion; they differ
		// only in which mail method OK calls. Cancel leaves anlass unchanged.
		switch (item.getItemId()) {
    	case R.id.KDetailSendLong:
    		AlertDialog.Builder alert1 = new AlertDialog.Builder(this);

    		alert1.setTitle("Wettkampf?");
    		alert1.setMessage("Soll ein bestimmter Anlass in der eMail angegeben werden?");

    		// Set an EditText view to get user input 
    		final EditText input1 = new EditText(this);
    		alert1.setView(input1);
    		input1.setText(anlass);
    		
    		alert1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				// The occasion is kept in the field, so the next dialog for either mail format
    				// starts with it.
    				anlass = input1.getText().toString();
    				emaillangsenden();
    			}
    		});

    		alert1.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				// Canceled.
    			}
    		});

    		alert1.show();	
    		return true;
    		
    	case R.id.KDetailSendShort:
    		AlertDialog.Builder alert2 = new AlertDialog.Builder(this);

    		alert2.setTitle("Wettkampf?");
    		alert2.setMessage("Soll ein bestimmter Anlass in der eMail angegeben werden?");

    		// Set an EditText view to get user input 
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
    				// Canceled.
    			}
    		});

    		alert2.show();
    		return true;
    		
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }
	
	

	/**
	 * Builds a plain-text ACTION_SEND intent with the full record, including club, member,
	 * caliber, hits and time; df0 rounds a fractional time to whole seconds.
	 */
	protected void emaillangsenden(){
    	
    	
    	
    	Intent emailIntent1 = new Intent(android.content.Intent.ACTION_SEND);
                      
        // Standard-String-Textversion
        String[] recipients1 = new String[]{email};
        emailIntent1.putExtra(android.content.Intent.EXTRA_EMAIL, recipients1);
        // The subject combines member, discipline and the date fixed at activity creation.
        emailIntent1.putExtra(Intent.EXTRA_SUBJECT,"DSU - "+mitglied+" - Ergebnis "+disziplin+" vom "+datum);
        emailIntent1.putExtra(Intent.EXTRA_TEXT,
        		"Datum    : "+datum+"\n"+
        		"Anlass   : "+anlass+"\n"+
            	"Verein   : "+verein+"\n"+
            	"Mitglied : "+mitglied+"\n"+
            	"Disziplin: "+disziplin+"\n"+
            	"Kaliber  : "+kaliber+"\n"+
            	"Treffer  : "+df0.format(treffer)+"\n"+
            	"Zeit     : "+df0.format(zeit)+"\n"+
            	"--------------------------"+"\n"+
            	"Ergebnis : "+df0.format(treffer+zeitgutschrift)+"  --  "+df1.format(ergebnis)+"%"+"\n"+
            	"==========================\n");
        emailIntent1.setType("text/plain");
        startActivity(emailIntent1);
	}


	/**
	 * Short variant: the subject carries the occasion and discipline, the body only date,
	 * occasion, discipline and total points without percent.
	 */
	protected void emailkurzsenden(){
    	
    	
    	
    	Intent emailIntent2 = new Intent(android.content.Intent.ACTION_SEND);
                      
        // Standard-String-Textversion
        String[] recipients1 = new String[]{email};
        emailIntent2.putExtra(android.content.Intent.EXTRA_EMAIL, recipients1);
        emailIntent2.putExtra(Intent.EXTRA_SUBJECT,"DSU - Ergebnis "+anlass+" ("+disziplin+")");
        emailIntent2.putExtra(Intent.EXTRA_TEXT,
        		"Datum    : "+datum+"\n"+
        		"Anlass   : "+anlass+"\n"+
            	"Disziplin: "+disziplin+"\n"+
            	"--------------------------"+"\n"+
            	"Ergebnis : "+df0.format(treffer+zeitgutschrift)+"\n"+
            	"==========================\n");
        emailIntent2.setType("text/plain");
        startActivity(emailIntent2);
	}

	/**
	 * Opens or creates the database for each call, creates the table if it does not exist, and
	 * inserts one row; all columns are VARCHAR, so numbers are stored as formatted text such as
	 * "405" and "84.4%".
	 */
	protected boolean dbspeichern(){      
		try {
    		dsuRechnerDB = openOrCreateDatabase("DSURechnerDB", MODE_PRIVATE, null);
            dsuRechnerDB.execSQL("CREATE TABLE IF NOT EXISTS " 
            		+ TableName
            		+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Datum VARCHAR, Disziplin VARCHAR, Kaliber VARCHAR, Treffer VARCHAR, Zeit VARCHAR, Ergebnis VARCHAR, Prozent VARCHAR, Waffe VARCHAR);");
            // Werte als Parameter binden, damit Eingaben das SQL nicht verändern
            dsuRechnerDB.execSQL("INSERT INTO "
            		+ TableName
            		+ " (Datum, Disziplin, Kaliber, Treffer, Zeit, Ergebnis, Prozent, Waffe) VALUES (?, ?, ?, ?, ?, ?, ?, ?);",
            		new Object[]{
            		datum,
            		disziplin,
            		kaliber,
            		df0.format(treffer),
            		df0.format(zeit),
            		df0.format(treffer+zeitgutschrift),
            		df1.format(ergebnis)+ "%",
            		waffenname});       
        } catch (Exception e) {
	            // Any failure, in opening the database, creating the table or inserting, is
	            // reported as a toast and makes the method return false, so the caller does not
	            // mark the result as saved.
	            Toast.makeText(getBaseContext(), "Datenbankfehler: "+e, Toast.LENGTH_SHORT).show();
	            return false;
        } finally {
        	// The finally block closes the database after both success and failure; the null check
        	// covers a failure inside openOrCreateDatabase before the field is assigned.
        	if (dsuRechnerDB != null) {
        		dsuRechnerDB.close();
        	}
        }
    	// Reached only when table creation and insert both completed without an exception.
    	return true;
    }
    
}
