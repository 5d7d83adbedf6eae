/*
 * Shows the saved favourite addresses, newest first, with one row per distinct summary. onCreate
 * reads the "summary" column of the favorite table ordered by _id descending, skips nulls and
 * repeats, and binds the rows to the list. A tap goes to FavoriteItemClickListener, which is given
 * this activity.
 */
package telsanix.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import unnamed.FavoriteItemClickListener;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Favourite addresses (local table "favorite", filled from HistoryActivity's "add to favourites").
 * A tap restores the address by its summary (FavoriteItemClickListener).
 */
public class FavoriteActivity extends Activity {

	public static FavoriteActivity instance;
	public static Activity context;
	public myApp app;
	ListView listView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adress_list_activity);
		instance = this;
		context = this;
		app = (myApp) getApplication();

		((TextView) findViewById(R.id.adressListHeader)).setText(R.string.adr_favorite_title);
		listView = (ListView) findViewById(R.id.adressListView);
		listView.setOnItemClickListener(new FavoriteItemClickListener(this));

		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		HashSet<String> seen = new HashSet<String>();
		// "_id DESC" puts the latest insert first, so when a summary repeats, the newest copy is
		// the one shown.
		Cursor c = app.getDbManager().database.query("favorite", new String[] { "summary" }, null, null, null, null, "_id DESC");
		while (c.moveToNext()) {
			String summary = c.getString(0);
			// seen.add returns false for a summary already listed. For example, rows A, B, A give
			// the list A, B.
			if (summary == null || !seen.add(summary))
				continue;
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("summary", summary);
			rows.add(row);
		}
		c.close();
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.adress_item, new String[] { "summary" },
				new int[] { R.id.hystorytext3 }));
	}
}
