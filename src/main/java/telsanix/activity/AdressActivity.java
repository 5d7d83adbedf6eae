package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.AdressItemClickListener;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Address search for app.adress_direct ("otkuda", or "kuda" in slot app.countAdd): streets and
 * places from findAdress.php for the typed text, reloaded as the text changes. A pick goes on
 * through AdressItemClickListener.
 */
public class AdressActivity extends Activity {

	public static AdressActivity instance;
	public static Context context;
	public myApp app;
	public Handler handler = new Handler();
	EditText editText;
	ListView listView;
	private ArrayList<HashMap<String, String>> adressList = new ArrayList<HashMap<String, String>>();
	private String findText = "";
	/** Number of the last search; replies of older searches are dropped. */
	private int searchNo;

	private static final int MENU_HISTORY = 1;
	private static final int MENU_FAVORITE = 2;
	private static final int MENU_GOOGLE = 3;
	private static final int MENU_DETAIL = 4;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adress_activity);
		app = (myApp) getApplication();

		((TextView) findViewById(R.id.adressHeader)).setText(app.adress_direct.equals("kuda") ? R.string.kuda : R.string.otkuda);
		listView = (ListView) findViewById(R.id.adressList);
		listView.setOnItemClickListener(register());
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

	/** Sets this screen's instance and context and gives its row listener. */
	AdapterView.OnItemClickListener register() {
		instance = this;
		context = this;
		return new AdressItemClickListener(this);
	}

	public static ArrayList getAdressList(AdressActivity activity) {
		return activity.adressList;
	}

	public static String getFindText(AdressActivity activity) {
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
				final ArrayList<HashMap<String, String>> rows = findAdress(app, text.trim());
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

	/**
	 * findAdress.php (text, region): rows "idorg\tregion\tcity\tstreet2\tidstreet\tstreet". Anything
	 * else (no match, error, no connection) gives an empty list. Worker thread.
	 */
	public static ArrayList<HashMap<String, String>> findAdress(myApp app, String text) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("text", text));
			params.add(new BasicNameValuePair("region", app.REM_REGION_NAME));
			String reply = app.apiClient.postRequest("http://" + app.REM_MAINSERVER + "/clientService/findAdress.php", params);
			if (reply == null)
				return rows;
			String[] keys = { "idorg", "region", "city", "street2", "idstreet", "street" };
			// No trim(): it would strip the tab before an empty idorg of the first row.
			for (String line : reply.split("\n")) {
				String[] cols = line.split("\t", -1);
				if (cols.length < keys.length)
					continue;
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < keys.length; i++)
					row.put(keys[i], cols[i]);
				rows.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_HISTORY, 0, R.string.adr_menu_history);
		menu.add(0, MENU_FAVORITE, 0, R.string.adr_menu_favorite);
		menu.add(0, MENU_GOOGLE, 0, R.string.adr_menu_google);
		menu.add(0, MENU_DETAIL, 0, R.string.adr_menu_detail);
		return true;
	}

	/** The history and favourites of the same direction and slot; the second search and the details screen. */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_HISTORY) {
			startActivity(new Intent(this, HistoryActivity.class));
			finish();
			return true;
		}
		if (item.getItemId() == MENU_FAVORITE) {
			startActivity(new Intent(this, FavoriteActivity.class));
			finish();
			return true;
		}
		if (item.getItemId() == MENU_GOOGLE) {
			startActivity(new Intent(this, AdressActivityGoogle.class));
			return true;
		}
		if (item.getItemId() == MENU_DETAIL) {
			startActivity(new Intent(this, DetailAdressActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
