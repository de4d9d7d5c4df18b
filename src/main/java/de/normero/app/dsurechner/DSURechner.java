/*
 * Shows the main discipline list and starts the matching score calculator for the weapon profile
 * chosen in the settings. getPrefs runs in every onStart and copies the selected slot's stored
 * values (name, caliber, rating classes, red-dot flag) into instance fields. The list click
 * handler reads only those fields: it checks whether the class fits the tapped discipline, then
 * either shows a toast or starts a calculator activity with the profile data as intent extras.
 * onResume reads the preferences again itself, to set the header text and the keep-screen-on flag.
 * The options menu opens the two settings screens, the result history or an info dialog.
 */
package de.normero.app.dsurechner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class DSURechner extends Activity {
	private ListView auswahl;
	/**
	 * These placeholder texts stay visible only until getPrefs succeeds. getPrefs always
	 * overwrites the three contact fields, but it overwrites the weapon fields only for a known
	 * slot name.
	 */
	String email = "E-Mail: nichts eingegeben (1)";
	String verein = "Verein: nichts eingegeben (1)";
	String mitglied = "Mitglied: nichts eingegeben (1)";
	/**
	 * Name of the selected weapon slot; getPrefs and onResume expect exactly "Kurzwaffe 1" to
	 * "Kurzwaffe 6". It stays empty until the first getPrefs.
	 */
	String waffenr = "";
	String waffenname = "Name: nichts eingegeben (1)";
	/**
	 * Gates every discipline in the click handler; while it is false, each tap only shows the "not
	 * activated" toast.
	 */
	boolean waffeaktiv = false;
	/**
	 * Age group for K36; any value other than this default counts as a senior group, which changes
	 * the K36 suffix and time limits.
	 */
	String seniorenk36 = "Sch\374tzen";
	boolean lvk36 = false;
	String kaliber = "Kaliber: nichts eingegeben (1)";
	String klassek36 = "Wertungsklasse K2-36: nichts eingegeben (1)";
	/**
	 * The endkl* fields are suffixes appended to a discipline code. For example, with lvk36 true
	 * and klassek36 "P2", endklk36 becomes "LV.P2", so case 0 sends "K2LV.P2".
	 */
	String endklk36 = "";
	String klassek17 = "Wertungsklasse K17: nichts eingegeben (1)";
	String endklk17 = "";
	String klassekpel = "Wertungsklasse KPEL: nichts eingegeben (1)";
	String endklkpel = "";
	
	/**
	 * Loads the default SharedPreferences, reads the global contact values and the slot name, then
	 * reads the per-slot keys whose suffix _1 to _6 matches that slot name. The six branches
	 * differ only in that suffix and in the default of the active flag.
	 */
	private void getPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		email = prefs.getString("zielEmail", "email@example.com");
		verein = prefs.getString("vereinsNummer", "V/xxx-yy/zz");
		mitglied = prefs.getString("mitgliedsNummer", "E/xxxxx");
		waffenr = prefs.getString("verwendete_waffe", "Kurzwaffe 1");
		seniorenk36 = prefs.getString("seniorenk36", "Sch\374tzen");
		
		if (waffenr.equals("Kurzwaffe 1")) {
     				// Only slot 1 defaults to active. On a fresh install the first weapon can
     				// therefore be used at once, while slots 2 to 6 must first be switched on in
     				// the settings.
     				waffeaktiv = prefs.getBoolean("aktiv_1", true);
     				waffenname = prefs.getString("waffenname_1", "Kurzwaffe 1");
     				klassek36 = prefs.getString("klassek36_1", "P2");
     				kaliber = prefs.getString("kaliberk36_1", "9x19mm");
     				lvk36 = prefs.getBoolean("lvk36_1", false);
     				// The red-dot flag decides the K36-family suffix prefix: "LV." when set,
     				// otherwise just ".". The class is then appended, so "P2" gives ".P2" or
     				// "LV.P2".
     				if (lvk36) {
     					endklk36 = "LV.";
     				} else {
     					endklk36 = ".";
     				}
     				endklk36 = endklk36 + klassek36;
     				klassek17 = prefs.getString("klassek17_1", "P/DA");
     				// The K17 and KPEL suffixes never get the "LV" prefix; the click handler deals
     				// with the red-dot flag for those disciplines separately.
     				endklk17 = "." + klassek17;
     				klassekpel = prefs.getString("klassekpel_1", "G2");
     				endklkpel = "." + klassekpel;
     			} else if (waffenr.equals("Kurzwaffe 2")) {
     				waffeaktiv = prefs.getBoolean("aktiv_2", false);
     				waffenname = prefs.getString("waffenname_2", "Kurzwaffe 2");
     				klassek36 = prefs.getString("klassek36_2", "P2");
     				kaliber = prefs.getString("kaliberk36_2", "9x19mm");
     				lvk36 = prefs.getBoolean("lvk36_2", false);
     				if (lvk36) {
     					endklk36 = "LV.";
     				} else {
     					endklk36 = ".";
     				}
     				endklk36 = endklk36 + klassek36;
     				klassek17 = prefs.getString("klassek17_2", "P/DA");
     				endklk17 = "." + klassek17;
     				klassekpel = prefs.getString("klassekpel_2", "G2");
     				endklkpel = "." + klassekpel;
     			} else if (waffenr.equals("Kurzwaffe 3")) {
     				waffeaktiv = prefs.getBoolean("aktiv_3", false);
     				waffenname = prefs.getString("waffenname_3", "Kurzwaffe 3");
     				klassek36 = prefs.getString("klassek36_3", "P2");
     				kaliber = prefs.getString("kaliberk36_3", "9x19mm");
     				lvk36 = prefs.getBoolean("lvk36_3", false);
     				if (lvk36) {
     					endklk36 = "LV.";
     				} else {
     					endklk36 = ".";
     				}
     				endklk36 = endklk36 + klassek36;
     				klassek17 = prefs.getString("klassek17_3", "P/DA");
     				endklk17 = "." + klassek17;
     				klassekpel = prefs.getString("klassekpel_3", "G2");
     				endklkpel = "." + klassekpel;
     			} else if (waffenr.equals("Kurzwaffe 4")) {
     				waffeaktiv = prefs.getBoolean("aktiv_4", false);
     				waffenname = prefs.getString("waffenname_4", "Kurzwaffe 4");
     				klassek36 = prefs.getString("klassek36_4", "P2");
     				kaliber = prefs.getString("kaliberk36_4", "9x19mm");
     				lvk36 = prefs.getBoolean("lvk36_4", false);
     				if (lvk36) {
     					endklk36 = "LV.";
     				} else {
     					endklk36 = ".";
     				}
     				endklk36 = endklk36 + klassek36;
     				klassek17 = prefs.getString("klassek17_4", "P/DA");
     				endklk17 = "." + klassek17;
     				klassekpel = prefs.getString("klassekpel_4", "G2");
     				endklkpel = "." + klassekpel;
     			} else if (waffenr.equals("Kurzwaffe 5")) {
     				waffeaktiv = prefs.getBoolean("aktiv_5", false);
     				waffenname = prefs.getString("waffenname_5", "Kurzwaffe 5");
     				klassek36 = prefs.getString("klassek36_5", "P2");
     				kaliber = prefs.getString("kaliberk36_5", "9x19mm");
     				lvk36 = prefs.getBoolean("lvk36_5", false);
     				if (lvk36) {
     					endklk36 = "LV.";
     				} else {
     					endklk36 = ".";
     				}
     				endklk36 = endklk36 + klassek36;
     				klassek17 = prefs.getString("klassek17_5", "P/DA");
     				endklk17 = "." + klassek17;
     				klassekpel = prefs.getString("klassekpel_5", "G2");
     				endklkpel = "." + klassekpel;
     			} else if (waffenr.equals("Kurzwaffe 6")) {
     				waffeaktiv = prefs.getBoolean("aktiv_6", false);
     				waffenname = prefs.getString("waffenname_6", "Kurzwaffe 6");
     				klassek36 = prefs.getString("klassek36_6", "P2");
     				kaliber = prefs.getString("kaliberk36_6", "9x19mm");
     				lvk36 = prefs.getBoolean("lvk36_6", false);
     				if (lvk36) {
     					endklk36 = "LV.";
     				} else {
     					endklk36 = ".";
     				}
     				endklk36 = endklk36 + klassek36;
     				klassek17 = prefs.getString("klassek17_6", "P/DA");
     				endklk17 = "." + klassek17;
     				klassekpel = prefs.getString("klassekpel_6", "G2");
     				endklkpel = "." + klassekpel;
     			} else {
     				Toast.makeText(getBaseContext(), 
     					            "Ung\374ltige Waffennummer: " + waffenr, 
     					            Toast.LENGTH_SHORT).show();
     			}
	}
	
	// Wird beim Starten der Activity aufgerufen
	@Override
	public void onStart() {
		// The superclass call must come first, as the Activity lifecycle requires.
		super.onStart();
		// Reloading in onStart picks up changes made in the settings screens when the user
		// returns. Because onStart always runs before onResume, waffenr is set by the time
		// onResume reads it.
		getPrefs();
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);  // Zeige main.xml als Oberfl\344che
        
        // The app folder on external storage is created only when that storage is mounted and the
        // folder is missing. This class does not use the folder itself.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	File Daten = new File(Environment.getExternalStorageDirectory()+"/DSURechner");
        	if (!Daten.exists() || !Daten.isDirectory()) {
        		Daten.mkdir();
        	}
        }
        
        // Verkn\374pfe Inhalt mit Auswahlliste
        auswahl = (ListView) findViewById(R.id.Auswahl);
        
        // String-Array aus Resourcen-Datei holen
        String[] disziplinen = getResources().getStringArray(R.array.disziplinen_array);
        
        // Erzeuge Array Adapter aus String-Array und dem Layout list_item
        auswahl.setAdapter(new ArrayAdapter 
        		(this,R.layout.list_item, disziplinen));
                		
        // Verkn\374pfe ItemClickListener mit der Auswahl, der auf Auswahl reagiert
        auswahl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
        	/** Folgendes passiert bei Klick auf ein Disziplin */
        	public void onItemClick(AdapterView<?> parent, View view,
        			int position, long id) {
        		
        		// The fields read here come from the latest getPrefs, so a tap always uses the
        		// profile as of the last onStart.
        		if (waffeaktiv) {
        			
        			Intent myIntent;
        			
        			// Weiterleiten anhand der Position
        			switch (position) {
        				// K2 accepts any class except P8 and R6. It goes to the general calculator
        				// with a maximum of 200 and the K36-family suffix.
        				case 0: { // Wenn 1. Item gewaehlt
        					if (klassek36.equals("P8")||klassek36.equals("R6")) {
         						Toast.makeText(getBaseContext(), 
         					            "Die Wertungsklasse "+klassek36+" ist f\374r die Disziplin K2/K2LV nicht vorgesehen!", 
         					            Toast.LENGTH_SHORT).show();
         					} else {
        						// Every calculator launch sends the same set of extras: weapon
        						// name, full discipline code, maximum hit value as a double,
        						// caliber, mail target, club number and member number. The
        						// launched activity reads them by these exact keys.
        						myIntent = new Intent();
        						myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
        						myIntent.putExtra("waffenname", waffenname);
        						myIntent.putExtra("disziplin", "K2"+endklk36);
        						myIntent.putExtra("treffer_max", (double)200);
        						myIntent.putExtra("kaliber", kaliber);
        						myIntent.putExtra("mail", email);
        						myIntent.putExtra("verein", verein);
        						myIntent.putExtra("mitglied", mitglied);
        						startActivity(myIntent);
        					}
        				} break;
		                case 1: { // Wenn 2. Item gewaehlt
		                	// Unlike the other disciplines, K3 uses an allow-list: only P2, P3,
		                	// P4, P6, R2 and R3 pass. It also has its own calculator activity, a
		                	// fixed code with no class suffix, and a maximum of 310.
		                	if (klassek36.equals("P2")||klassek36.equals("P3")||klassek36.equals("P4")||
			            			klassek36.equals("P6")||klassek36.equals("R2")||klassek36.equals("R3")) {
			            		
			                myIntent = new Intent();
			                myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k3");
			                myIntent.putExtra("waffenname", waffenname);
			                myIntent.putExtra("disziplin", "K3");
			                myIntent.putExtra("treffer_max", (double)310);
			                myIntent.putExtra("kaliber", kaliber);
			                myIntent.putExtra("mail", email);
							myIntent.putExtra("verein", verein);
							myIntent.putExtra("mitglied", mitglied);
			                startActivity(myIntent);
		                	} else {
		                		Toast.makeText(getBaseContext(), 
		            		            "Die Wertungsklasse "+klassek36+" ist f\374r die Disziplin K3 nicht vorgesehen!", 
		            		            Toast.LENGTH_SHORT).show();
		                	}
		               } break;
		                case 2: { // Wenn 3. Item gewaehlt
		                	// K13 uses the same P8/R6 exclusion and suffix as K2, with a maximum
		                	// of 50.
		                	if (klassek36.equals("P8")||klassek36.equals("R6")) {
        						Toast.makeText(getBaseContext(), 
            					            "Die Wertungsklasse "+klassek36+" ist f\374r die Disziplin K13/K13LV nicht vorgesehen!", 
            					            Toast.LENGTH_SHORT).show();
        					} else {
			                myIntent = new Intent();
			                myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
			                myIntent.putExtra("waffenname", waffenname);
			                myIntent.putExtra("disziplin", "K13"+endklk36);
			                myIntent.putExtra("treffer_max", (double)50);
			                myIntent.putExtra("kaliber", kaliber);
			                myIntent.putExtra("mail", email);
							myIntent.putExtra("verein", verein);
							myIntent.putExtra("mitglied", mitglied);
			                startActivity(myIntent);
		                }
		               } break;
		                case 3: { // Wenn 4. Item gewaehlt
		                	// K14 follows the same rule as K2 and K13, with a maximum of 250.
		                	if (klassek36.equals("P8")||klassek36.equals("R6")) {
         						Toast.makeText(getBaseContext(), 
             					            "Die Wertungsklasse "+klassek36+" ist f\374r die Disziplin K14/K14LV nicht vorgesehen!", 
             					            Toast.LENGTH_SHORT).show();
         					} else {
				                myIntent = new Intent();
		                		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
				                myIntent.putExtra("waffenname", waffenname);
				                myIntent.putExtra("disziplin", "K14"+endklk36);
				                myIntent.putExtra("treffer_max", (double)250);
				                myIntent.putExtra("kaliber", kaliber);
				                myIntent.putExtra("mail", email);
				                myIntent.putExtra("verein", verein);
				                myIntent.putExtra("mitglied", mitglied);
				                startActivity(myIntent);
		                	}
		               } break;
		                case 4: { // Wenn 5. Item gewaehlt
		                	 // K15 follows the same rule, with a maximum of 40.
		                	 if (klassek36.equals("P8")||klassek36.equals("R6")) {
         						Toast.makeText(getBaseContext(), 
         					            "Die Wertungsklasse "+klassek36+" ist f\374r die Disziplin K15/K15LV nicht vorgesehen!", 
         					            Toast.LENGTH_SHORT).show();
         					} else {
				                myIntent = new Intent();
		                		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
				                myIntent.putExtra("waffenname", waffenname);
				                myIntent.putExtra("disziplin", "K15"+endklk36);
				                myIntent.putExtra("treffer_max", (double)40);
				                myIntent.putExtra("kaliber", kaliber);
				                myIntent.putExtra("mail", email);
				                myIntent.putExtra("verein", verein);
				                myIntent.putExtra("mitglied", mitglied);
				                startActivity(myIntent);
         					}
				        } break;
		                case 5: { // Wenn 6. Item gewaehlt
		                	// K17 refuses any red-dot weapon first. After that, it refuses a K17
		                	// class that starts with "UNG"; this prefix check reads the first
		                	// three characters, so it expects klassek17 to have at least three.
		                	if (lvk36) {
		                		Toast.makeText(getBaseContext(), 
		            		            "Leuchtpunktvisier ist f\374r die Disziplin K17 nicht vorgesehen!", 
		            		            Toast.LENGTH_SHORT).show();
		                	} else {
		                	if (klassek17.substring(0,3).equals("UNG")) {
		                		Toast.makeText(getBaseContext(), 
		            		            "Ihr Abzug ist f\374r die Disziplin K17 nicht geeigent!", 
		            		            Toast.LENGTH_SHORT).show();
		            		} else {
				                // K17 uses its own suffix, built from klassek17 (default "P/DA"
				                // gives "K17.P/DA"), with a maximum of 30.
				                myIntent = new Intent();
		                		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
				                myIntent.putExtra("waffenname", waffenname);
				                myIntent.putExtra("disziplin", "K17"+endklk17);
				                myIntent.putExtra("treffer_max", (double)30);
				                myIntent.putExtra("kaliber", kaliber);
				                myIntent.putExtra("mail", email);
				                myIntent.putExtra("verein", verein);
				                myIntent.putExtra("mitglied", mitglied);
				                startActivity(myIntent);
		            		}
		                }
		               } break;
		                case 6: { // Wenn 7. Item gewaehlt
				                // K24 has no class check at all; it uses the K36-family suffix
				                // with a maximum of 300.
				                myIntent = new Intent();
		                		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
				                myIntent.putExtra("waffenname", waffenname);
				                myIntent.putExtra("disziplin", "K24"+endklk36);
				                myIntent.putExtra("treffer_max", (double)300);
				                myIntent.putExtra("kaliber", kaliber);
				                myIntent.putExtra("mail", email);
				                myIntent.putExtra("verein", verein);
				                myIntent.putExtra("mitglied", mitglied);
				                startActivity(myIntent);
		               } break;
		                case 7: { // Wenn 8. Item gewaehlt
			        		// K27 is the same as K24 apart from the code: no class check, the
			        		// K36-family suffix and a maximum of 300.
			        		myIntent = new Intent();
		            		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
			                myIntent.putExtra("waffenname", waffenname);
			                myIntent.putExtra("disziplin", "K27"+endklk36);
			                myIntent.putExtra("treffer_max", (double)300);
			                myIntent.putExtra("kaliber", kaliber);
			                myIntent.putExtra("mail", email);
			                myIntent.putExtra("verein", verein);
			                myIntent.putExtra("mitglied", mitglied);
			                startActivity(myIntent);
		               } break;
		                case 8: { // Wenn 9. Item gewaehlt
		                	// K36 excludes P8 and R6 like K2.
		                	if (klassek36.equals("P8")||klassek36.equals("R6")) {
         						Toast.makeText(getBaseContext(), 
         					            "Die Wertungsklasse "+klassek36+" ist f\374r die Disziplin K36/K36LV nicht vorgesehen!", 
         					            Toast.LENGTH_SHORT).show();
         					} else {
         						// Any senior group adds " (S)" to the suffix. The addition is
         						// written into the field itself, which getPrefs rebuilds from
         						// scratch on the next onStart.
         						if (! seniorenk36.equals("Sch\374tzen")) {
         							endklk36 = endklk36 + " (S)";
         						}
				        		myIntent = new Intent();
			            		// K36 opens its own calculator and sends three time bounds instead
			            		// of treffer_max. Each senior group shifts all three by 30: the
			            		// default is 300/330/360, Senioren 1 is 330/360/390, Senioren 2 is
			            		// 360/390/420 and Senioren 3 is 390/420/450.
			            		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k36");
				                myIntent.putExtra("waffenname", waffenname);
				                myIntent.putExtra("disziplin", "K36"+endklk36);
				                if (seniorenk36.equals("Senioren 1")) {
				                	myIntent.putExtra("zeit_min", (double)330);
						            myIntent.putExtra("zeit_null", (double)360);
						            myIntent.putExtra("zeit_max", (double)390);
				                } else if (seniorenk36.equals("Senioren 2")) {
				                	myIntent.putExtra("zeit_min", (double)360);
						            myIntent.putExtra("zeit_null", (double)390);
						            myIntent.putExtra("zeit_max", (double)420);
				                } else if (seniorenk36.equals("Senioren 3")) {
				                	myIntent.putExtra("zeit_min", (double)390);
						            myIntent.putExtra("zeit_null", (double)420);
						            myIntent.putExtra("zeit_max", (double)450);
				                } else {
				                	myIntent.putExtra("zeit_min", (double)300);
						            myIntent.putExtra("zeit_null", (double)330);
						            myIntent.putExtra("zeit_max", (double)360);
				                }
				                myIntent.putExtra("kaliber", kaliber);
				                myIntent.putExtra("mail", email);
				                myIntent.putExtra("verein", verein);
				                myIntent.putExtra("mitglied", mitglied);
				                startActivity(myIntent);
				        	}
		               } break;
		                case 9: { // Wenn 10. Item gewaehlt
		                	// KW-Kombi refuses red-dot weapons. Its code has no suffix, it sends a
		                	// fixed caliber text in place of the profile's caliber, and its
		                	// maximum is 80.
		                	if (lvk36) {
		                		Toast.makeText(getBaseContext(), 
		            		            "Leuchtpunktvisier ist f\374r die Disziplin KW-Kombi nicht vorgesehen!", 
		            		            Toast.LENGTH_SHORT).show();
		                	} else {
				                myIntent = new Intent();
		                		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
				                myIntent.putExtra("waffenname", waffenname);
				                myIntent.putExtra("disziplin", "KW-Kombi");
				                myIntent.putExtra("treffer_max", (double)80);
				                myIntent.putExtra("kaliber", "9x19mm/.38Special");
				                myIntent.putExtra("mail", email);
				                myIntent.putExtra("verein", verein);
				                myIntent.putExtra("mitglied", mitglied);
				                startActivity(myIntent);
		                	}
			        	} break;
		                case 10: { // Wenn 11. Item gewaehlt
		                	
		                	// KPEL is blocked only when class G1 and the red-dot flag occur
		                	// together. For example, G2 with a red dot passes and sends "KPEL.G2"
		                	// with a maximum of 60.
		                	if (! (klassekpel.equals("G1")&&lvk36)) {
		                		myIntent = new Intent();
		                		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
		                		myIntent.putExtra("waffenname", waffenname);
				                myIntent.putExtra("disziplin", "KPEL"+endklkpel);
				                myIntent.putExtra("treffer_max", (double)60);
				                myIntent.putExtra("kaliber", kaliber);
				                myIntent.putExtra("mail", email);
				                myIntent.putExtra("verein", verein);
				                myIntent.putExtra("mitglied", mitglied);
				                startActivity(myIntent);
		                	} else {
		                		Toast.makeText(getBaseContext(), 
		            		            "Leuchtpunktvisier ist f\374r die Disziplin KPEL.G1 nicht vorgesehen!", 
		            		            Toast.LENGTH_SHORT).show();
		                	}
		                } break;
		                case 11: { // Wenn 12. Item gewaehlt
			        		// Positions 11 to 16 send fixed discipline codes that do not depend on
			        		// the profile's classes, and they run no class or red-dot check. The
			        		// maximum is 200 here and in the next three cases, and 300 in the last
			        		// two.
			        		myIntent = new Intent();
			        		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
							myIntent.putExtra("waffenname", waffenname);
					        myIntent.putExtra("disziplin", "LHG2.G1ZF");
			                myIntent.putExtra("treffer_max", (double)200);
			                myIntent.putExtra("kaliber", kaliber);
			                myIntent.putExtra("mail", email);
			                myIntent.putExtra("verein", verein);
			                myIntent.putExtra("mitglied", mitglied);
			                startActivity(myIntent);
			        	} break;
		                case 12: { // Wenn 13. Item gewaehlt
			        		myIntent = new Intent();
			        		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
							myIntent.putExtra("waffenname", waffenname);
					        myIntent.putExtra("disziplin", "LHZ2.G1ZF");
			                myIntent.putExtra("treffer_max", (double)200);
			                myIntent.putExtra("kaliber", kaliber);
			                myIntent.putExtra("mail", email);
			                myIntent.putExtra("verein", verein);
			                myIntent.putExtra("mitglied", mitglied);
			                startActivity(myIntent);
			        	} break;
		                case 13: { // Wenn 14. Item gewaehlt
			        		myIntent = new Intent();
			        		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
							myIntent.putExtra("waffenname", waffenname);
					        myIntent.putExtra("disziplin", "LPH1.G1ZF");
			                myIntent.putExtra("treffer_max", (double)200);
			                myIntent.putExtra("kaliber", kaliber);
			                myIntent.putExtra("mail", email);
			                myIntent.putExtra("verein", verein);
			                myIntent.putExtra("mitglied", mitglied);
			                startActivity(myIntent);
			        	} break;
		                case 14: { // Wenn 15. Item gewaehlt
			        		myIntent = new Intent();
			        		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
							myIntent.putExtra("waffenname", waffenname);
					        myIntent.putExtra("disziplin", "LPH2.G1ZF");
			                myIntent.putExtra("treffer_max", (double)200);
			                myIntent.putExtra("kaliber", kaliber);
			                myIntent.putExtra("mail", email);
			                myIntent.putExtra("verein", verein);
			                myIntent.putExtra("mitglied", mitglied);
			                startActivity(myIntent);
			        	} break;
		                case 15: { // Wenn 16. Item gewaehlt
			        		myIntent = new Intent();
			        		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
							myIntent.putExtra("waffenname", waffenname);
					        myIntent.putExtra("disziplin", "LHMoV2.G1ZF");
			                myIntent.putExtra("treffer_max", (double)300);
			                myIntent.putExtra("kaliber", kaliber);
			                myIntent.putExtra("mail", email);
			                myIntent.putExtra("verein", verein);
			                myIntent.putExtra("mitglied", mitglied);
			                startActivity(myIntent);
			        	} break;
		                case 16: { // Wenn 17. Item gewaehlt
			        		myIntent = new Intent();
			        		myIntent.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.k1_27");
							myIntent.putExtra("waffenname", waffenname);
					        myIntent.putExtra("disziplin", "LHMZ2.G1ZF");
			                myIntent.putExtra("treffer_max", (double)300);
			                myIntent.putExtra("kaliber", kaliber);
			                myIntent.putExtra("mail", email);
			                myIntent.putExtra("verein", verein);
			                myIntent.putExtra("mitglied", mitglied);
			                startActivity(myIntent);
			        	} break;
		            }
        			
        		} else {
        			// Toast anzeigen, wenn gewählte Waffe nicht aktiviert wurde
        			Toast.makeText(getBaseContext(), 
		            "Sie haben eine nicht aktivierte Waffe gew\344hlt.", 
		            Toast.LENGTH_SHORT).show();
        		}
        	}
        });
    }
    
    /** Folgendes passiert, wenn die Activity neu gestartet wird */
    @Override
    public void onResume() {
		// The superclass call must come first, as the Activity lifecycle requires.
		super.onResume();
		// Reads the preferences directly instead of using the fields from getPrefs, so the header
		// always shows the stored values for the current slot.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		TextView text = (TextView) findViewById(R.id.MainWaffe);
		
		// Applied on every resume, so switching keep-screen-on in the settings takes effect as
		// soon as the user returns to this screen.
		boolean boolkeepscreenon = prefs.getBoolean("keepscreenon", false);
		if (boolkeepscreenon) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// Builds a header such as "Kurzwaffe 1 [9x19mm; LV]". Slot 1 falls back to the caliber
		// "9x19mm", slots 2 to 6 fall back to "??". For an unknown slot name the header text is
		// left unchanged.
		if (waffenr.equals("Kurzwaffe 1")) {
			String temp = "";
			if (prefs.getBoolean("lvk36_1", false)) {
				temp = "; LV";
			}
		text.setText(prefs.getString("waffenname_1", "Kurzwaffe 1")+" ["+prefs.getString("kaliberk36_1", "9x19mm")+temp+"]");
		} else if (waffenr.equals("Kurzwaffe 2")) {
			String temp = "";
			if (prefs.getBoolean("lvk36_2", false)) {
				temp = "; LV";
			}
		text.setText(prefs.getString("waffenname_2", "Kurzwaffe 2")+" ["+prefs.getString("kaliberk36_2", "??")+temp+"]");
		} else if (waffenr.equals("Kurzwaffe 3")) {
			String temp = "";
			if (prefs.getBoolean("lvk36_3", false)) {
				temp = "; LV";
			}
		text.setText(prefs.getString("waffenname_3", "Kurzwaffe 3")+" ["+prefs.getString("kaliberk36_3", "??")+temp+"]");
		} else if (waffenr.equals("Kurzwaffe 4")) {
			String temp = "";
			if (prefs.getBoolean("lvk36_4", false)) {
				temp = "; LV";
			}
		text.setText(prefs.getString("waffenname_4", "Kurzwaffe 4")+" ["+prefs.getString("kaliberk36_4", "??")+temp+"]");
		} else if (waffenr.equals("Kurzwaffe 5")) {
			String temp = "";
			if (prefs.getBoolean("lvk36_5", false)) {
				temp = "; LV";
			}
		text.setText(prefs.getString("waffenname_5", "Kurzwaffe 5")+" ["+prefs.getString("kaliberk36_5", "??")+temp+"]");
		} else if (waffenr.equals("Kurzwaffe 6")) {
			String temp = "";
			if (prefs.getBoolean("lvk36_6", false)) {
				temp = "; LV";
			}
		text.setText(prefs.getString("waffenname_6", "Kurzwaffe 6")+" ["+prefs.getString("kaliberk36_6", "??")+temp+"]");
		}
		
		
	}
	
    /** Open our pref_menu file when the Menu button is pressed */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Builds the options menu from the pref_menu resource; returning true is what makes the
    	// menu appear.
    	MenuInflater menuInflater = getMenuInflater();
    	menuInflater.inflate(R.menu.pref_menu, menu);
    	
    	return(true);
    }
    
    /** What to do when a menu item is selected */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Every handled item sets true. Unknown items take the superclass's answer instead.
    	boolean result = true;
    	
    	AlertDialog.Builder infobox;
    	PackageInfo pinfo = null;
    	Intent settingsActivity;
    	Intent settingsActivityWaffe;
    	
    	switch (item.getItemId()) {
    	case R.id.preferences:
    		// Both settings screens and the history screen are started by explicit class name
    		// within the app's own package, with no extras.
    		settingsActivity = new Intent();
    		settingsActivity.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.Preferences");
    		startActivity(settingsActivity);
    		result = true;
    		break;
    	case R.id.preferenceswaffe:
    		settingsActivityWaffe = new Intent();
    		settingsActivityWaffe.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.PreferencesWaffe");
    		startActivity(settingsActivityWaffe);
    		result = true;
    		break;
    	case R.id.verlauf:
    		Intent verlauf = new Intent();
    		verlauf.setClassName("de.normero.app.dsurechner", "de.normero.app.dsurechner.ergebnisverlauf");
    		startActivity(verlauf);
    		result = true;
    		break;
    	case R.id.info:
			try {
				// The package info supplies the version name shown in the dialog. A
				// NameNotFoundException is only printed.
				pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The info dialog describes the app and shows the version. Its OK button has no
			// listener, so pressing it just closes the dialog.
			infobox = new AlertDialog.Builder(this);
			infobox.setTitle("Informationen");
			infobox.setMessage("DSU-Rechner\n\nDiese App berechnet f\374r die Kurzwaffendisziplinen der DSU nach Eingabe " +
					"des Schie\337ergebnisses das Endergebnis und den Prozentwert. Die Ergebnisse k\366nnen anschlie\337end " +
					"gespeichert und per E-Mail verschickt werden. Die Datenbank kann betrachtet, exportiert oder importiert " +
					"und einzelne Datens\344tze k\366nnen gel\366scht werden." +
					"\n\nVersion "+pinfo.versionName+"\n\nErika Muster" +
					"\nkontakt@app.example");
			infobox.setPositiveButton("OK", null);
			infobox.show();
    		result = true;
    		break;
    	default:
    		// Items that none of the cases above handle go to the superclass's handling.
    		result = super.onOptionsItemSelected(item);
    		break;
    	}
    	
    	return(result);
    }
}
