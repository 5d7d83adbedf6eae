package telsanix.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import unnamed.HistoryDeleteTask;
import unnamed.HistoryItemClickListener;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Address history (local table "history", newest first, one row per address). A tap applies the
 * address (HistoryItemClickListener); a long press offers "add to favourites" and "delete".
 */
public class HistoryActivity extends Activity {

	public static HistoryActivity instance;
	public static Activity context;
	public myApp app;
	ListView listView;
	private ArrayList<HashMap<String, String>> historyList = new ArrayList<HashMap<String, String>>();
	/** Summary of the entry whose deletion the server is confirming (see refreshList). */
	private String deletingSummary;

	private static final int MENU_FAVORITE = 1;
	private static final int MENU_DELETE = 2;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adress_list_activity);
		instance = this;
		context = this;
		app = (myApp) getApplication();

		((TextView) findViewById(R.id.adressListHeader)).setText(R.string.adr_history_title);
		listView = (ListView) findViewById(R.id.adressListView);
		listView.setOnItemClickListener(new HistoryItemClickListener(this));
		registerForContextMenu(listView);
		refreshList();
	}

	public static ArrayList getHistoryList(HistoryActivity activity) {
		return activity.historyList;
	}

	/**
	 * Reloads the list from the database. Called by HistoryDeletedTask once the server confirmed a
	 * deletion: the entry being deleted is removed from the table first.
	 */
	public void refreshList() {
		if (deletingSummary != null) {
			app.getDbManager().database.delete("history", "summary=?", new String[] { deletingSummary });
			deletingSummary = null;
		}
		historyList = loadHistory();
		listView.setAdapter(new SimpleAdapter(this, historyList, R.layout.adress_item, new String[] { "summary" },
				new int[] { R.id.hystorytext3 }));
	}

	/**
	 * Rows with keys street, dom, region, city, podezd, id_org, id_adres (the shape
	 * myApp.applyMapResult reads), plus _id, comment, id_street and summary. insertHistory keeps
	 * region and city in the columns korpus and stroenie.
	 */
	private ArrayList<HashMap<String, String>> loadHistory() {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		HashSet<String> seen = new HashSet<String>();
		Cursor c = app.getDbManager().database.query("history", new String[] { "_id", "street", "dom", "korpus",
				"stroenie", "podezd", "comment", "summary", "id_street", "id_org" }, null, null, null, null, "_id DESC");
		while (c.moveToNext()) {
			String summary = orEmpty(c.getString(7));
			if (!seen.add(summary))
				continue;
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("_id", c.getString(0));
			row.put("street", orEmpty(c.getString(1)));
			row.put("dom", orEmpty(c.getString(2)));
			row.put("region", orEmpty(c.getString(3)));
			row.put("city", orEmpty(c.getString(4)));
			row.put("podezd", orEmpty(c.getString(5)));
			row.put("comment", orEmpty(c.getString(6)));
			row.put("summary", summary);
			row.put("id_street", orEmpty(c.getString(8)));
			row.put("id_org", orEmpty(c.getString(9)));
			// No server address id is kept locally.
			row.put("id_adres", "");
			rows.add(row);
		}
		c.close();
		return rows;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_FAVORITE, 0, R.string.adr_add_favorite);
		menu.add(0, MENU_DELETE, 0, R.string.adr_delete);
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		HashMap<String, String> row = historyList.get(info.position);
		if (item.getItemId() == MENU_FAVORITE) {
			app.saveHistory(row.get("street"), row.get("dom"), row.get("region"), row.get("city"), row.get("podezd"),
					row.get("comment"), row.get("summary"), row.get("id_street"), row.get("id_org"));
			Toast.makeText(this, R.string.adr_favorite_added, Toast.LENGTH_SHORT).show();
			return true;
		}
		if (item.getItemId() == MENU_DELETE) {
			deletingSummary = row.get("summary");
			new Thread(new HistoryDeleteTask(this, row.get("_id"), row.get("id_org"))).start();
			return true;
		}
		return super.onContextItemSelected(item);
	}
}
