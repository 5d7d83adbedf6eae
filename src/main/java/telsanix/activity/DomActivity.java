/*
 * Lists the house numbers of the street last chosen for the current direction and passes a tap to
 * DomItemClickListener. onCreate takes the street name and id from app: name_from and aktif_adres
 * when adress_direct is "otkuda", otherwise slot app.countAdd of str_to_name and id_street_to. It
 * then runs findDom on a worker thread and posts the list back through handler. onDomSelected then
 * shows the entrance dialog.
 */
package telsanix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.DomCancelListener;
import unnamed.DomCitySelectListener;
import unnamed.DomItemClickListener;
import unnamed.DomKeyListener;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * House number of the street just chosen (findDom.php). A pick goes on through
 * DomItemClickListener; for the pickup, onDomSelected then asks for the entrance.
 */
public class DomActivity extends Activity {

	/**
	 * Static handles to the most recently created screen, set in onCreate.
	 */
	public static DomActivity instance;
	public static Context context;
	public myApp app;
	public Handler handler = new Handler();
	ListView listView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adress_list_activity);
		instance = this;
		context = this;
		app = (myApp) getApplication();

		final String street;
		final String idstreet;
		// Any direction other than "otkuda" reads the destination arrays at index app.countAdd.
		if (app.adress_direct.equals("otkuda")) {
			street = app.name_from;
			idstreet = app.aktif_adres;
		} else {
			street = app.str_to_name[app.countAdd];
			idstreet = app.id_street_to[app.countAdd];
		}
		((TextView) findViewById(R.id.adressListHeader)).setText(getString(R.string.adr_dom_title) + ": " + (street == null ? "" : street));
		listView = (ListView) findViewById(R.id.adressListView);
		listView.setOnItemClickListener(new DomItemClickListener(this));

		String extra = getIntent().getStringExtra("findtext");
		final String text = extra == null ? "" : extra;
		// The request runs off the main thread. The adapter is set through handler, which was
		// built with the activity on the main thread, because views may only be changed there.
		new Thread() {
			public void run() {
				// A null street id is sent as an empty string, just as a missing "findtext" extra
				// becomes "".
				final ArrayList<String> houses = findDom(idstreet == null ? "" : idstreet, text);
				handler.post(new Runnable() {
					public void run() {
						listView.setAdapter(new ArrayAdapter<String>(DomActivity.this, R.layout.adress_item, R.id.hystorytext3, houses));
					}
				});
			}
		}.start();
	}

	/** findDom.php (idstreet, text): one house number per row; anything else gives no rows. Worker thread. */
	ArrayList<String> findDom(String idstreet, String text) {
		ArrayList<String> houses = new ArrayList<String>();
		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("idstreet", idstreet));
			params.add(new BasicNameValuePair("text", text));
			String reply = app.apiClient.postRequest("http://" + app.REM_MAINSERVER + "/clientService/findDom.php", params);
			// A reply that trims to exactly "error" or "connectionerror" is treated like no reply.
			// Any other text is split into lines.
			if (reply == null || reply.trim().equals("error") || reply.trim().equals("connectionerror"))
				return houses;
			// Blank lines are dropped and each line is trimmed, so "12\n\n12a \n" gives ["12",
			// "12a"].
			for (String line : reply.trim().split("\n"))
				if (line.trim().length() > 0)
					houses.add(line.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return houses;
	}

	/** The entrance dialog of the pickup, with the items of myApp.showEntranceDialog. */
	public void onDomSelected() {
		// Rows 0 to 4 are fixed labels. Rows 5 to 23 are numbered i - 3, so row 5 reads "2" plus
		// the th_podezd suffix and row 23 reads "20".
		final String[] items = new String[24];
		items[0] = getString(R.string.private_dom);
		items[1] = getString(R.string.office);
		items[2] = getString(R.string.one_podezd_dom);
		items[3] = getString(R.string.last_podezd);
		items[4] = getString(R.string.centr_vhod);
		for (int i = 5; i < items.length; i++)
			items[i] = String.valueOf(i - 3) + getString(R.string.th_podezd);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.set_number_podezd));
		builder.setIcon(R.drawable.city);
		// No row starts checked (-1). DomCitySelectListener gets the same array, so it can read
		// the label that was picked.
		builder.setSingleChoiceItems(items, -1, new DomCitySelectListener(this, items));
		builder.setNegativeButton(getString(R.string.cancel), new DomCancelListener(this));
		builder.setOnKeyListener(new DomKeyListener(this));
		builder.create().show();
	}
}
