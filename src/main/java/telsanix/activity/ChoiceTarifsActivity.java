package telsanix.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import telsanix.grand.R;
import telsanix.grand.myApp;
import unnamed.FavoriteStore;

/**
 * Tariff picker (started by MainActivity.tarifLayoutOnClick). Lists myApp.mas_tarif with a check
 * per row; a tap toggles the tariff's "t"/"f" state for the current city (REM_REGION_NAME) in the
 * settings_value table (sent with the order by getActiveOptionNames), keeps mas_tarif_ExpandList in
 * step and rebuilds myApp.select_option. Back closes the screen.
 */
public class ChoiceTarifsActivity extends Activity {
	public static ChoiceTarifsActivity instance;

	public myApp app;
	public ListView listView;
	/** Index into the mas_tarif arrays for each list row (the arrays have null slots). */
	int[] rowIndex = new int[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		app = (myApp) getApplication();
		setContentView(R.layout.choice_list);
		setTitle(R.string.choice_tarifs_title);

		listView = (ListView) findViewById(R.id.choiceListView);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		fillList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setChecked(position, listView.isItemChecked(position));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/** Builds the rows from mas_tarif (loaded from the database if the server list is absent). */
	final void fillList() {
		if (app.mas_tarif == null) {
			app.loadTarifsAndOptions();
		}
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		if (app.mas_tarif != null) {
			for (int i = 0; i < app.mas_tarif.length; i++) {
				if (app.mas_tarif[i] != null) {
					names.add(app.mas_tarif[i]);
					indexes.add(i);
				}
			}
		}
		rowIndex = new int[indexes.size()];
		for (int r = 0; r < rowIndex.length; r++) {
			rowIndex[r] = indexes.get(r);
		}

		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		for (int r = 0; r < rowIndex.length; r++) {
			int i = rowIndex[r];
			listView.setItemChecked(r, "t".equals(app.getTarifLabel(app.mas_id_tarif[i])));
		}
		findViewById(R.id.choiceEmptyText).setVisibility(rowIndex.length == 0 ? View.VISIBLE : View.GONE);
	}

	/** Stores the state of the tariff in list row {@code position} and rebuilds select_option. */
	public final void setChecked(int position, boolean checked) {
		int i = rowIndex[position];
		String value = checked ? "t" : "f";
		String optionId = String.valueOf(app.mas_id_tarif[i]);
		// getTarifLabel adds the city's row when it is missing, so there is one to update.
		app.getTarifLabel(app.mas_id_tarif[i]);

		FavoriteStore store = app.getDbManager();
		Cursor cursor = store.querySettingValues("id_option='" + optionId + "' and city="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(app.REM_REGION_NAME)));
		while (cursor.moveToNext()) {
			store.updateSettingValue(cursor.getLong(0), app.REM_REGION_NAME, optionId, value,
					cursor.getString(4));
		}
		cursor.close();

		if (app.mas_tarif_ExpandList != null && i < app.mas_tarif_ExpandList.length) {
			app.mas_tarif_ExpandList[i] = value;
		}
		app.buildSelectedOptions();
	}
}
