/*
 * Shows one stored result row, chosen by the "id" int extra, and lets the user mail it in a long
 * or short form or delete it. onCreate opens the DSURechnerDB database and creates the dsuRechner
 * table if absent. It then copies the row's eight columns into the String fields and matching
 * TextViews and closes the database. Both mail methods build their text from those String fields,
 * from preferences, and from the anlass text gathered in a dialog. Deletion reopens the database
 * for a single delete, blanks the views and sets geloescht, which onPrepareOptionsMenu uses to
 * disable all three menu items.
 */
package de.normero.app.dsurechner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ergeb_detail extends Activity {


    /**
     * Recipient and identification values, loaded again from the default SharedPreferences each
     * time a mail is built.
     */
    String email            = null;
    String verein           = null;
    String mitglied         = null;
    
    /**
     * Column values of the shown row, filled once in onCreate and reused by both mail formats.
     */
    String datum            = null;
    String disziplin        = null;
    String kaliber          = null;
    String treffer          = null;
    String zeit             = null;
    String ergebnis         = null;
    String prozent          = null;
    String waffe            = null;
    
    /**
     * Occasion text typed in the mail dialog. It starts empty and lasts for the activity's
     * lifetime, so each dialog is pre-filled with the last entry.
     */
    String anlass = "";
    
    private TextView datumAusgabe;
    private TextView disziplinAusgabe;
    private TextView kaliberAusgabe;
    private TextView trefferAusgabe;
    private TextView zeitAusgabe;
    private TextView ergebnisAusgabe;
    private TextView prozentAusgabe;
    private TextView waffeAusgabe;
    
    /**
     * Row key from the launching intent, used by both the query and the delete.
     */
    int ergebnisId = 0;
    /**
     * Set once a deletion succeeds and never reset here, so the menu items stay disabled for the
     * rest of this activity.
     */
    boolean geloescht = false;
    
    /**
     * The database is opened and closed around each access instead of being held open between
     * calls.
     */
    SQLiteDatabase dsuRechnerDB = null;
    String TableName       = "dsuRechner";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ergeb_detail);
		datumAusgabe= (TextView) findViewById(R.id.DatumAusgabe);
		disziplinAusgabe= (TextView) findViewById(R.id.DisziplinAusgabe);
		kaliberAusgabe= (TextView) findViewById(R.id.KaliberAusgabe);
		trefferAusgabe = (TextView) findViewById(R.id.TrefferAusgabe);
		zeitAusgabe = (TextView) findViewById(R.id.ZeitAusgabe);
		ergebnisAusgabe = (TextView) findViewById(R.id.ErgebnisAusgabe);
		prozentAusgabe = (TextView) findViewById(R.id.ProzentAusgabe);
		waffeAusgabe = (TextView) findViewById(R.id.WaffeAusgabe);
		
		// The launching intent must carry extras; getInt yields 0 when the "id" key is absent.
		ergebnisId = getIntent().getExtras().getInt("id");
	
        try {   dsuRechnerDB = this.openOrCreateDatabase("DSURechnerDB", MODE_PRIVATE, null);
                // Creating the table here lets the query run even when the table does not exist
                // yet, in which case it finds no row.
                dsuRechnerDB.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Datum VARCHAR, Disziplin VARCHAR, Kaliber VARCHAR, Treffer VARCHAR, Zeit VARCHAR, Ergebnis VARCHAR, Prozent VARCHAR, Waffe VARCHAR);");
            
            // ergebnisId is an int, so concatenating it into the SQL can only insert a plain
            // number.
            Cursor c = dsuRechnerDB.rawQuery("SELECT Datum, Disziplin, Kaliber, Treffer, Zeit, Ergebnis, Prozent, Waffe FROM " + TableName + " WHERE _id = "+ergebnisId+";", null);
            int spalteDatum = c.getColumnIndex("Datum");
            int spalteDisziplin = c.getColumnIndex("Disziplin");
            int spalteKaliber = c.getColumnIndex("Kaliber");
            int spalteTreffer = c.getColumnIndex("Treffer");
            int spalteZeit = c.getColumnIndex("Zeit");
            int spalteErgebnis = c.getColumnIndex("Ergebnis");
            int spalteProzent = c.getColumnIndex("Prozent");
            int spalteWaffe = c.getColumnIndex("Waffe");
           // Moves to first row
            c.moveToFirst();
            		// If no row has this _id, moveToFirst leaves the cursor before the first row
            		// and getString throws. The catch below then reports this as a database error
            		// toast.
            		if (c != null) { datum       = c.getString(spalteDatum);
                    			     disziplin   = c.getString(spalteDisziplin);
                    			     kaliber     = c.getString(spalteKaliber);
                    			     treffer     = c.getString(spalteTreffer);
                    			     zeit        = c.getString(spalteZeit);
                    			     ergebnis    = c.getString(spalteErgebnis);
                    			     prozent     = c.getString(spalteProzent);
                    			     waffe       = c.getString(spalteWaffe);
                    			     
                    			     datumAusgabe.setText(datum);
                    			     disziplinAusgabe.setText(disziplin);
                    			     kaliberAusgabe.setText(kaliber);
                    			     trefferAusgabe.setText(treffer);
                    			     zeitAusgabe.setText(zeit);
                    			     ergebnisAusgabe.setText(ergebnis);
                    			     prozentAusgabe.setText(prozent);
                    			     waffeAusgabe.setText(waffe);}
            c.close();
        } catch (Exception e){
            Toast.makeText(getBaseContext(), "Datenbankfehler: "+e, Toast.LENGTH_SHORT).show();
        } finally {
            // The finally block closes the database on both the success path and the error path.
            if(dsuRechnerDB != null) {
            dsuRechnerDB.close();}
            }
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Same keepscreenon handling as the entry screen: re-read on every resume, and the flag is
	    // cleared when the preference is false.
	    boolean pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("keepscreenon", false);
	    if (pref) {getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);} 
	    else {getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.ergeb_detail_menu, menu);
	    return true;
	}
	
	/**
	 * Runs before the menu is shown, so after a deletion the two send items and the delete item
	 * all appear disabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	    MenuItem itemsend1 = menu.findItem(R.id.DetailSendLong);
	    MenuItem itemsend2 = menu.findItem(R.id.DetailSendShort);
	    MenuItem itemdelete = menu.findItem(R.id.DetailDelete);
	    if(geloescht == true) {	 
	       itemsend1.setEnabled(false);
	       itemsend2.setEnabled(false);
	       itemdelete.setEnabled(false);
	    }
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.DetailSendLong:
        		// Both send items first ask for an occasion in an EditText dialog pre-filled with
        		// anlass. Only OK stores the text and sends; Abbrechen leaves anlass unchanged and
        		// sends nothing.
        		AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
  	            alert1.setTitle("Wettkampf?");
  	            alert1.setMessage("Soll ein bestimmter Anlass in der eMail angegeben werden?");

  	            // Set an EditText view to get user input 
  	            final EditText input1 = new EditText(this);
  	            alert1.setView(input1);
  	            input1.setText(anlass);
  	            
  	            alert1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
  	            public void onClick(DialogInterface dialog, int whichButton) {
  	                anlass = input1.getText().toString();
	                emaillangsenden ();
  	                }
  	            });
  	            alert1.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
  	            public void onClick(DialogInterface dialog, int whichButton) {}
  	            	});
  	            alert1.show();
  	            return true; 
  	            
        // Same dialog flow as the long form; the only difference is that OK calls the short mail
        // method.
        case R.id.DetailSendShort:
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
	                emailkurzsenden ();
  	                }
  	            });
  	            alert2.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
  	            public void onClick(DialogInterface dialog, int whichButton) {}
  	            	});
  	            alert2.show();
  	            return true;
  	            
        case R.id.DetailDelete:	
	            	// setCancelable(false) makes the dialog close only through Ja or Nein, not
	            	// through Back or an outside tap.
	            	AlertDialog.Builder warnung = new AlertDialog.Builder(this);
	                warnung.setTitle("Eintrag löschen")
	       	            .setMessage("Wollen Sie diesen Eintrag wirklich löschen?")
	       	            .setCancelable(false)
	       	            .setPositiveButton("Ja",new DialogInterface.OnClickListener() {
	       	                // Views are cleared and geloescht set only when dbrowloeschen reports
	       	                // success; on failure it has already shown its error toast.
	       	                public void onClick(DialogInterface dialog, int id) { if (!dbrowloeschen(ergebnisId)) return;
	       	                												      datumAusgabe.setText("");
																	     		  disziplinAusgabe.setText("");
																	     		  kaliberAusgabe.setText("");
																	    		  trefferAusgabe.setText("");
																	     		  zeitAusgabe.setText("");
																	     		  ergebnisAusgabe.setText("");
																	     		  prozentAusgabe.setText("");
																	     		  waffeAusgabe.setText("");
																	     		  geloescht = true;
	       	                												      Toast.makeText(getBaseContext(), "Eintrag wurde gelöscht.", Toast.LENGTH_SHORT).show();
	       	                					}
	       	                	})
	       	            .setNegativeButton("Nein",new DialogInterface.OnClickListener() {
	       	                public void onClick(DialogInterface dialog, int id) {
	       	                    				dialog.cancel();
	       	                    				}
	       	                    				});
	       	            AlertDialog alert = warnung.create();
	       	            alert.show();
	       	            return true;
            default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * Long form: the subject holds mitglied, disziplin and datum. The body lists every stored
	 * column plus anlass, verein and mitglied, with the result and percentage on one line.
	 * Preferences without a stored value fall back to the defaults passed to getString.
	 */
	protected void emaillangsenden () {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		email    = prefs.getString("zielEmail", "email@example.com");
		verein   = prefs.getString("vereinsNummer", "V/xxx-yy/zz");
		mitglied = prefs.getString("mitgliedsNummer", "E/xxxxx");
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String[] recipients = {email};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"DSU - "+ mitglied + " - Ergebnis " + disziplin +" vom " +datum);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"Datum    : "+datum+"\nAnlass   : "+anlass+"\nVerein   : "+verein+"\nMitglied : "+mitglied+"\nDisziplin: "+disziplin+"\nKaliber  : "+kaliber+"\nTreffer  : "+treffer+"\nZeit     : "+zeit+"\n--------------------------\nErgebnis : "+ergebnis+"  --  "+prozent+"\n==========================\n");
		emailIntent.setType("text/plain");
		// ACTION_SEND with type text/plain leaves the choice of sending app to the system; the
		// recipient is passed as a one-element EXTRA_EMAIL array.
		startActivity(emailIntent);
	}
	
	/**
	 * Short form: the subject names anlass and disziplin, and the body holds only date, occasion,
	 * discipline and result.
	 */
	protected void emailkurzsenden () {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		email    = prefs.getString("zielEmail", "email@example.com");
		verein   = prefs.getString("vereinsNummer", "V/xxx-yy/zz");
		mitglied = prefs.getString("mitgliedsNummer", "E/xxxxx");
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String[] recipients = {email};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"DSU - Ergebnis "+ anlass + " (" + disziplin +")");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"Datum    : "+datum+"\nAnlass   : "+anlass+"\nDisziplin: "+disziplin+"\n--------------------------\nErgebnis : "+ergebnis+"\n==========================\n");
		emailIntent.setType("text/plain");
		startActivity(emailIntent);
	}

    /**
     * Deletes rows whose _id equals i, passing i as a bound argument. Returns false only when an
     * exception occurs, after showing a toast. It returns true whenever delete completes, however
     * many rows matched.
     */
    protected boolean dbrowloeschen (int i) {
        try {   dsuRechnerDB = this.openOrCreateDatabase("DSURechnerDB", MODE_PRIVATE, null);
                dsuRechnerDB.delete(TableName, "_id=?", new String[] {Integer.toString(i)});
               } catch (Exception e){
            Toast.makeText(getBaseContext(), "Datenbankfehler: "+e, Toast.LENGTH_SHORT).show();
            return false;
        } finally {
            // Closes the database on both paths; the finally block runs before either return value
            // reaches the caller.
            if(dsuRechnerDB != null) {
            dsuRechnerDB.close();}
	    }
        return true;
    }
}
