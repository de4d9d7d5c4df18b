package de.normero.app.dsurechner;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DSURechnerTest {

	@Test
	public void start() {
		DSURechner main = Robolectric.setupActivity(DSURechner.class);
		ListView auswahl = (ListView) main.findViewById(R.id.Auswahl);
		TextView waffe = (TextView) main.findViewById(R.id.MainWaffe);
		System.out.println(main.getTitle());
		System.out.println(waffe.getText());
		for (int i = 0; i < auswahl.getCount(); i++) {
			System.out.println(auswahl.getItemAtPosition(i));
		}
		assertEquals(17, auswahl.getCount());
		assertEquals("Kurzwaffe 1 [9x19mm]", waffe.getText().toString());
	}
}
