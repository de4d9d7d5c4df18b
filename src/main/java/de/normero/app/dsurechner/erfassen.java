/*
 * Takes ten counts and shows two totals: the plain sum of the counts, and a weighted sum where the
 * count in field N is multiplied by N. Every text change in any field runs berechnen, which
 * rereads all ten fields and writes both totals to the Schuss and Punkte views. When the back key
 * is pressed, the activity recomputes and returns the weighted sum to its caller as the string
 * extra "Uebertrag" before finishing. Whether the screen stays on is read from the shared
 * "keepscreenon" preference each time the activity resumes.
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

public class erfassen extends Activity {
	private EditText Erfassen1;
	private EditText Erfassen2;
	private EditText Erfassen3;
	private EditText Erfassen4;
	private EditText Erfassen5;
	private EditText Erfassen6;
	private EditText Erfassen7;
	private EditText Erfassen8;
	private EditText Erfassen9;
	private EditText Erfassen10;
	private TextView Schuss;
	private TextView Punkte;
	/**
	 * Plain sum of all ten counts from the last berechnen run.
	 */
	private int schusszahl=0;
	/**
	 * Weighted sum from the last berechnen run, or -1 when every field was empty; onKeyDown reads
	 * it after recomputing.
	 */
	private int uebertrag=0; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erfassen);

		Erfassen10 =  (EditText) findViewById(R.id.Erfassen10);
		Erfassen9 =  (EditText) findViewById(R.id.Erfassen9);
		Erfassen8 =  (EditText) findViewById(R.id.Erfassen8);
		Erfassen7 =  (EditText) findViewById(R.id.Erfassen7);
		Erfassen6 =  (EditText) findViewById(R.id.Erfassen6);
		Erfassen5 =  (EditText) findViewById(R.id.Erfassen5);
		Erfassen4 =  (EditText) findViewById(R.id.Erfassen4);
		Erfassen3 =  (EditText) findViewById(R.id.Erfassen3);
		Erfassen2 =  (EditText) findViewById(R.id.Erfassen2);
		Erfassen1 =  (EditText) findViewById(R.id.Erfassen1);
		Schuss =  (TextView) findViewById(R.id.Schuss);
		Punkte =  (TextView) findViewById(R.id.Punkte);
		//TextWatcher online waehrend der Texteingabe, in den Textfeldern wirkung
		Erfassen10.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {berechnen();}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		Erfassen9.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {berechnen();}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		Erfassen8.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {berechnen();}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		Erfassen7.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {berechnen();}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		Erfassen6.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {berechnen();}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		Erfassen5.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {berechnen();}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		Erfassen4.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {berechnen();}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		Erfassen3.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {berechnen();}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		Erfassen2.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {berechnen();}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		Erfassen1.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {berechnen();}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	}
    // Keep screen on
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume(); 
		// This is read on every resume, so a change made on the settings screen takes effect when
		// the user comes back here.
		if(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("keepscreenon",false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// berechnen runs before the result is built so the extra reflects the fields as they are
		// now. If all fields are empty, uebertrag is -1 and temp stays "", so the caller gets an
		// empty string instead of a number. Other key codes go straight to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//hier alle Daten zum Rechenbildschirm uebertragen
			String temp ="";
			//Berechnen
			berechnen();
			//Ergebnisse im neuen Intent
			if(uebertrag>=0) {
				// Example: 3 in field 10 and 2 in field 9 gives uebertrag 48, so the extra is
				// "48".
				temp = ""+uebertrag;
			}
			Intent returnIntent = new Intent();
			returnIntent.putExtra("Uebertrag",temp);
			setResult(RESULT_OK,returnIntent);
			//fertig Activity schliessen und Ergebnis weiter reichen
			finish();
		}
		//platz fuer weitere Tastencodes
		return super.onKeyDown(keyCode, event);
	}
	protected void berechnen() {
		// Each flag records whether its field was empty, so berechnen can tell an empty field
		// apart from a typed 0.
		boolean leer10=false;
		boolean leer9=false;
		boolean leer8=false;
		boolean leer7=false;
		boolean leer6=false;
		boolean leer5=false;
		boolean leer4=false;
		boolean leer3=false;
		boolean leer2=false;
		boolean leer1=false;
		
		String temp10 = Erfassen10.getText().toString();
		// An empty field is treated as "0" so that parseInt below gets a number; the leer flag
		// keeps track of the substitution.
		if ("".equals(temp10)) {temp10 = "0"; leer10 = true;} 
		String temp9 = Erfassen9.getText().toString();
		if ("".equals(temp9)) {temp9 = "0"; leer9 = true;} 
		String temp8 = Erfassen8.getText().toString();
		if ("".equals(temp8)) {temp8 = "0"; leer8 = true;} 
		String temp7 = Erfassen7.getText().toString();
		if ("".equals(temp7)) {temp7 = "0"; leer7 = true;} 
		String temp6 = Erfassen6.getText().toString();
		if ("".equals(temp6)) {temp6 = "0"; leer6 = true;} 
		String temp5 = Erfassen5.getText().toString();
		if ("".equals(temp5)) {temp5 = "0"; leer5 = true;} 
		String temp4 = Erfassen4.getText().toString();
		if ("".equals(temp4)) {temp4 = "0"; leer4 = true;} 
		String temp3 = Erfassen3.getText().toString();
		if ("".equals(temp3)) {temp3 = "0"; leer3 = true;} 
		String temp2 = Erfassen2.getText().toString();
		if ("".equals(temp2)) {temp2 = "0"; leer2 = true;} 
		String temp1 = Erfassen1.getText().toString();
		if ("".equals(temp1)) {temp1 = "0"; leer1 = true;} 
		
		// Example: 3 in field 10 and 2 in field 9, all others empty, gives schusszahl 5.
		schusszahl = Integer.parseInt(temp10)+
		             Integer.parseInt(temp9)+
		             Integer.parseInt(temp8)+
		             Integer.parseInt(temp7)+
		             Integer.parseInt(temp6)+
		             Integer.parseInt(temp5)+
		             Integer.parseInt(temp4)+
		             Integer.parseInt(temp3)+
                     Integer.parseInt(temp2)+
                     Integer.parseInt(temp1);
		
		// The multiplier is the field's number. In the same example: 3*10 + 2*9 = 48.
		uebertrag  = Integer.parseInt(temp10)*10+
	                 Integer.parseInt(temp9)*9+
	                 Integer.parseInt(temp8)*8+
	                 Integer.parseInt(temp7)*7+
                     Integer.parseInt(temp6)*6+
                     Integer.parseInt(temp5)*5+
                     Integer.parseInt(temp4)*4+
                     Integer.parseInt(temp3)*3+
                     Integer.parseInt(temp2)*2+
                     Integer.parseInt(temp1)*1; 
		//wenn alle Eingaben leer, dann im Bildschirm nichts Anzeigen
		if ( leer10 && leer9 && leer8 && leer7 && leer6 && leer5 && leer4 && leer3 && leer2 && leer1) {
			// Both views are cleared and uebertrag is set to -1, so onKeyDown returns an empty
			// extra. A field holding 0 is not empty, so entering 0 still shows 0 and 0.
			Schuss.setText("");
			Punkte.setText("");
			uebertrag=-1;
		} else {
			Schuss.setText(""+schusszahl);
			Punkte.setText(""+uebertrag);
		}
	}
}
