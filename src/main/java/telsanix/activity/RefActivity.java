package telsanix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Referral: who invited the client (phone, driver's call sign, promo code). MainActivity opens it
 * while "approw" is set and all three are empty. Save stores them and sends them to setRef.php.
 */
public class RefActivity extends Activity {

	private myApp app;
	private EditText phoneRef;
	private EditText pozRef;
	private EditText pcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ref_activity);
		app = (myApp) getApplication();
		phoneRef = (EditText) findViewById(R.id.phoneRef);
		pozRef = (EditText) findViewById(R.id.pozRef);
		pcode = (EditText) findViewById(R.id.pcode);
	}

	public void saveOnClick(View v) {
		final String phone = phoneRef.getText().toString().trim();
		final String poz = pozRef.getText().toString().trim();
		final String code = pcode.getText().toString().trim();
		// All three empty would bring this screen back on the next resume of the order screen.
		if (phone.equals("") && poz.equals("") && code.equals("")) {
			Toast.makeText(this, R.string.enter_error, Toast.LENGTH_SHORT).show();
			return;
		}
		app.lunchScreen.setSetting("phoneRef", phone);
		app.lunchScreen.setSetting("pozRef", poz);
		app.lunchScreen.setSetting("pcode", code);

		new Thread(new Runnable() {
			public void run() {
				app.apiClient.call("setRef", "phoneRef", phone, "pozRef", poz, "pcode", code);
			}
		}).start();
		finish();
	}
}
