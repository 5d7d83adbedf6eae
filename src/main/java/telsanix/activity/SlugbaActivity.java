/*
 * Fetches the service list from getSlugbi.php on a worker thread and posts the reply to
 * showServices on the UI thread. showServices parses each non-blank line into an ordered key/value
 * map and lists the maps by "slugbaname". services and the adapter's names share positions, so a
 * tap at position n picks services.get(n). choose writes every key of the row to the settings,
 * stores the raw reply as "allSlugbi", applies a non-empty "list_options" and closes the screen.
 */
package telsanix.activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.NameValuePair;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Taxi-service choice. The services come from getSlugbi.php, one per row as
 * "key=value&key=value..." (values URL-encoded). A pick stores every key of the row as a setting,
 * applies the service's tariffs and options, keeps the whole reply as "allSlugbi" and closes.
 */
public class SlugbaActivity extends Activity {

	private myApp app;
	private Handler handler;
	private ListView listView;
	private TextView header;
	/**
	 * Holds "" until a reply arrives; choose stores the whole reply text.
	 */
	private String reply = "";
	private final ArrayList<LinkedHashMap<String, String>> services = new ArrayList<LinkedHashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slugba_activity);
		app = (myApp) getApplication();
		handler = new Handler();
		header = (TextView) findViewById(R.id.slugbaHeader);
		listView = (ListView) findViewById(R.id.slugbaList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(services.get(position));
			}
		});

		final String url = "http://" + app.REM_MAINSERVER + "/clientService/getSlugbi.php";
		new Thread(new Runnable() {
			public void run() {
				final String result = app.apiClient.postRequest(url, new ArrayList<NameValuePair>());
				handler.post(new Runnable() {
					public void run() {
						showServices(result);
					}
				});
			}
		}).start();
	}

	private void showServices(String result) {
		// The reply can arrive after the screen has been closed; it is then dropped.
		if (isFinishing()) {
			return;
		}
		// "connectionerror" is the reply that marks a failed request; the list then stays empty.
		if (result.equals("connectionerror")) {
			app.apiClient.showConnectionError(this);
			return;
		}
		reply = result;
		services.clear();
		ArrayList<String> names = new ArrayList<String>();
		// Blank lines, such as the one after a trailing newline, add no entry, so services and
		// names stay in step.
		for (String row : result.split("\n")) {
			if (row.trim().equals("")) {
				continue;
			}
			LinkedHashMap<String, String> service = parseRow(row.trim());
			services.add(service);
			// A row without "slugbaname" shows as a blank item but can still be chosen.
			names.add(service.containsKey("slugbaname") ? service.get("slugbaname") : "");
		}
		header.setText(R.string.slugba_title);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private static LinkedHashMap<String, String> parseRow(String row) {
		LinkedHashMap<String, String> service = new LinkedHashMap<String, String>();
		for (String pair : row.split("&")) {
			int eq = pair.indexOf('=');
			// eq > 0 drops pairs with no '=' or with an empty key. The value starts after the
			// first '=', so "a=b=c" gives key a and value "b=c"; a repeated key keeps its last
			// value.
			if (eq > 0) {
				service.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
		return service;
	}

	private static String decode(String value) {
		try {
			// Turns "+" into a space and %-sequences into UTF-8 characters; the catch returns the
			// raw value.
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void choose(LinkedHashMap<String, String> service) {
		// Each key is committed to the settings separately, in the order the row listed it.
		for (String key : service.keySet()) {
			app.lunchScreen.setSetting(key, service.get(key));
		}
		app.lunchScreen.setSetting("allSlugbi", reply);
		String options = service.get("list_options");
		// An absent or empty "list_options" leaves the current options unchanged.
		if (options != null && !options.equals("")) {
			app.applyServerOptions(options);
		}
		finish();
	}
}
