package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AdressGoogleItemClickListener;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Second address search with the contract of AdressActivity (same findAdress.php matches); a pick
 * goes on through AdressGoogleItemClickListener. Nothing in the app starts it.
 */
public class AdressActivityGoogle extends Activity {

	public static AdressActivityGoogle instance;
	public static Context context;
	public myApp app;
	public Handler handler = new Handler();
	EditText editText;
	ListView listView;
	private ArrayList<HashMap<String, String>> adressList = new ArrayList<HashMap<String, String>>();
	private String findText = "";
	/** Number of the last search; replies of older searches are dropped. */
	private int searchNo;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adress_activity);
		instance = this;
		context = this;
		app = (myApp) getApplication();

		((TextView) findViewById(R.id.adressHeader)).setText(app.adress_direct.equals("kuda") ? R.string.kuda : R.string.otkuda);
		listView = (ListView) findViewById(R.id.adressList);
		listView.setOnItemClickListener(new AdressGoogleItemClickListener(this));
		editText = (EditText) findViewById(R.id.adressEditText);
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				search(s.toString());
			}
		});
		String street = getIntent().getStringExtra("street");
		if (street != null && street.length() > 0) {
			editText.setText(street);
			editText.setSelection(street.length());
		}
	}

	public static ArrayList getAdressList(AdressActivityGoogle activity) {
		return activity.adressList;
	}

	public static String getFindText(AdressActivityGoogle activity) {
		return activity.findText;
	}

	/** Starts a search for text on a worker thread; an empty text empties the list. */
	void search(final String text) {
		findText = text;
		final int no = ++searchNo;
		if (text.trim().length() == 0) {
			showList(new ArrayList<HashMap<String, String>>());
			return;
		}
		new Thread() {
			public void run() {
				final ArrayList<HashMap<String, String>> rows = AdressActivity.findAdress(app, text.trim());
				handler.post(new Runnable() {
					public void run() {
						if (no == searchNo)
							showList(rows);
					}
				});
			}
		}.start();
	}

	private void showList(ArrayList<HashMap<String, String>> rows) {
		adressList = rows;
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.adress_item, new String[] { "street" },
				new int[] { R.id.hystorytext3 }));
	}
}
