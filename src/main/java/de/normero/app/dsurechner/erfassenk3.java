/*
 * Collects counts typed into twelve numeric fields and recomputes a shot count and a weighted
 * point total on every edit. When Back is pressed, it hands the total to the calling activity.
 * Each field's TextWatcher calls berechnen, which reads all twelve fields, stores the results in
 * schusszahl and uebertrag, and updates the Schuss and Punkte views. onKeyDown calls berechnen
 * once more before returning, so the result always matches the current fields. uebertrag also
 * serves as a marker: -1 means every field was empty.
 */
package de.normero.app.dsurechner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public class erfassenk3 extends Activity {

	private EditText Erfassen10;
	private EditText Erfassen9;
	private EditText Erfassen8;
	private EditText Erfassen7;
	private EditText Erfassen6;
	private EditText Erfassen5;
	private EditText Erfassen4;
	private EditText Erfassen3;
	private EditText Erfassen2;
	private EditText Erfassen1;
	private EditText ErfassenKlappGr;
	private EditText ErfassenKlappKl;
	private TextView Schuss;
	private TextView Punkte;
	
	/**
	 * Plain sum of all twelve field values, overwritten by each berechnen call.
	 */
	private int schusszahl = 0;
	/**
	 * Weighted total from berechnen, or -1 when all fields were empty; onKeyDown turns -1 into an
	 * empty result string.
	 */
	private int uebertrag = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erfassenk3);
		Erfassen10 = (EditText) findViewById(R.id.Erfassen10);
		Erfassen9  = (EditText) findViewById(R.id.Erfassen9);
		Erfassen8  = (EditText) findViewById(R.id.Erfassen8);
		Erfassen7  = (EditText) findViewById(R.id.Erfassen7);
		Erfassen6  = (EditText) findViewById(R.id.Erfassen6);
		Erfassen5  = (EditText) findViewById(R.id.Erfassen5);
		Erfassen4  = (EditText) findViewById(R.id.Erfassen4);
		Erfassen3  = (EditText) findViewById(R.id.Erfassen3);
		Erfassen2  = (EditText) findViewById(R.id.Erfassen2);
		Erfassen1  = (EditText) findViewById(R.id.Erfassen1);
	    ErfassenKlappGr = (EditText) findViewById(R.id.ErfassenKlappGr);
	    ErfassenKlappKl = (EditText) findViewById(R.id.ErfassenKlappKl);		
		Schuss     = (TextView) findViewById(R.id.Schuss);
		Punkte     = (TextView) findViewById(R.id.Punkte);
		
		// Every field gets an identical watcher, and only afterTextChanged acts. Any insert or
		// delete in any field therefore recomputes both totals from scratch instead of adjusting
		// them by the change.
		Erfassen10.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	    		   berechnen();
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	       }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	         }
	    }); 
		
		Erfassen9.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	    		   berechnen();
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	       }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	         }
	    }); 
		
		Erfassen8.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	    		   berechnen();
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	       }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	         }
	    });
		
		Erfassen7.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	    		   berechnen();
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	       }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	         }
	    }); 
		
		Erfassen6.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	    		   berechnen();
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	       }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	         }
	    }); 
		
		Erfassen5.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	    		   berechnen();
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	       }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	         }
	    }); 
		
		Erfassen4.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	    		   berechnen();
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	       }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	         }
	    }); 
		
		Erfassen3.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	    		   berechnen();
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	       }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	         }
	    }); 
		
		Erfassen2.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	    		   berechnen();
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	       }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	         }
	    }); 
		
		Erfassen1.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	    		   berechnen();
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	       }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	         }
	    }); 
		
		// The two Klapp fields trigger the same recomputation, though berechnen weights them
		// differently from the numbered fields.
		ErfassenKlappGr.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	    		   berechnen();
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	       }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	         }
	    }); 
		
		ErfassenKlappKl.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	    		   berechnen();
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	       }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	         }
	    }); 
	}
	
	/**
	 * The preference is read again on each resume, so a change to keepscreenon applies on return
	 * to this screen. When it is false (the default), the flag is cleared explicitly so it does
	 * not stay set from earlier.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    boolean pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("keepscreenon", false);
	    if (pref) {getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);} 
	    else {getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }    
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is intercepted to deliver the result: the caller gets RESULT_OK with the Uebertrag
	    // extra as a string, for example "63", or "" when no field holds any text.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	            String temp = "";
	            // Recalculate here so uebertrag reflects the fields as they are now, not just as
	            // of the last watcher call.
	            berechnen();
	            if (uebertrag >= 0 ) { temp = ""+uebertrag; } else { temp = ""; }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Uebertrag", temp);
                setResult(RESULT_OK, returnIntent);                 
                finish();
	    }   
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reads every field, treating empty text as 0 and recording that in the matching leer flag.
	 * Each non-empty text is expected to parse with Integer.parseInt.
	 */
	protected void berechnen () {
		boolean leer10 = false;
		boolean leer9  = false;
		boolean leer8  = false;
		boolean leer7  = false;
		boolean leer6  = false;
		boolean leer5  = false;
		boolean leer4  = false;
		boolean leer3  = false;
		boolean leer2  = false;
		boolean leer1  = false;
		boolean leerKlappGr  = false;
		boolean leerKlappKl  = false;
		String temp10 = Erfassen10.getText().toString();
		if ("".equals(temp10)) { temp10 = "0"; leer10 = true; }
		String temp9  = Erfassen9.getText().toString();
		if ("".equals(temp9)) { temp9 = "0"; leer9 = true; } 
		String temp8  = Erfassen8.getText().toString();
		if ("".equals(temp8)) { temp8 = "0"; leer8 = true; }
		String temp7  = Erfassen7.getText().toString();
		if ("".equals(temp7)) { temp7 = "0"; leer7 = true; }
		String temp6  = Erfassen6.getText().toString();
		if ("".equals(temp6)) { temp6 = "0"; leer6 = true; }
		String temp5  = Erfassen5.getText().toString();
		if ("".equals(temp5)) { temp5 = "0"; leer5 = true; }
		String temp4  = Erfassen4.getText().toString();
		if ("".equals(temp4)) { temp4 = "0"; leer4 = true; }	
		String temp3  = Erfassen3.getText().toString();
		if ("".equals(temp3)) { temp3 = "0"; leer3 = true; }
		String temp2  = Erfassen2.getText().toString();
		if ("".equals(temp2)) { temp2 = "0"; leer2 = true; }
		String temp1  = Erfassen1.getText().toString();
		if ("".equals(temp1)) { temp1 = "0"; leer1 = true; }	
		String tempKlappGr = ErfassenKlappGr.getText().toString();
        if ("".equals(tempKlappGr)) {tempKlappGr = "0";leerKlappGr = true; }
        String tempKlappKl = ErfassenKlappKl.getText().toString();
        if ("".equals(tempKlappKl)) {tempKlappKl = "0";leerKlappKl = true; }
		
		// The shot count weights every field equally, including both Klapp fields.
		schusszahl = Integer.parseInt(temp10)+Integer.parseInt(temp9)+Integer.parseInt(temp8)+Integer.parseInt(temp7)+Integer.parseInt(temp6)+Integer.parseInt(temp5)+Integer.parseInt(temp4)+Integer.parseInt(temp3)+Integer.parseInt(temp2)+Integer.parseInt(temp1)+Integer.parseInt(tempKlappGr)+Integer.parseInt(tempKlappKl);
		// Points weight each numbered field by its number (Erfassen1 by 1), ErfassenKlappGr by 10
		// and ErfassenKlappKl by 15. Example: Erfassen10=3, Erfassen9=2, ErfassenKlappKl=1 and the
		// rest empty give schusszahl 6 and uebertrag 30+18+15=63.
		uebertrag  = Integer.parseInt(temp10)*10+Integer.parseInt(temp9)*9+Integer.parseInt(temp8)*8+Integer.parseInt(temp7)*7+Integer.parseInt(temp6)*6+Integer.parseInt(temp5)*5+Integer.parseInt(temp4)*4+Integer.parseInt(temp3)*3+Integer.parseInt(temp2)*2+Integer.parseInt(temp1)+Integer.parseInt(tempKlappGr)*10+Integer.parseInt(tempKlappKl)*15;

		// Outputs are blanked and uebertrag set to -1 only when all twelve fields are empty. A
		// field holding "0" counts as filled, so the totals then show 0 and Back returns "0".
		if (leer10 && leer9 && leer8 && leer7 && leer6 && leer5 && leer4 && leer3 && leer2 && leer1 && leerKlappGr && leerKlappKl) {
	       	 Schuss.setText("");
	       	 Punkte.setText("");
	       	 uebertrag = -1;
	        }
	        else {Schuss.setText(""+schusszahl);
	        Punkte.setText(""+uebertrag);}	
	}
}
