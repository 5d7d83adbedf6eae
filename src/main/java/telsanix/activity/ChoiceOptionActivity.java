package telsanix.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Option picker (started by MainActivity.optionLayoutOnClick). Lists myApp.mas_option with a check
 * per row; a tap toggles the option's "t"/"f" state for the current city (REM_REGION_NAME) in the
 * settings_value table, keeps mas_option_ExpandList in step and rebuilds myApp.select_option, which
 * the order screen's options row shows when it resumes. Back closes the screen. ChoiceTarifsActivity
 * does the same for the tariffs through the hooks below.
 */
public class ChoiceOptionActivity extends Activity {
	public static ChoiceOptionActivity instance;

	public myApp app;
	public ListView listView;
	/** Index into the names()/ids() arrays for each list row (the arrays have null slots). */
	int[] rowIndex = new int[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (myApp) getApplication();
		setContentView(R.layout.choice_list);
		setTitle(open());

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

	/** Sets this screen's instance and gives its title. */
	int open() {
		instance = this;
		return R.string.choice_options_title;
	}

	String[] names() {
		return app.mas_option;
	}

	int[] ids() {
		return app.mas_id_option;
	}

	String[] states() {
		return app.mas_option_ExpandList;
	}

	/** "t"/"f" for the current city; adds the city's "f" row when it is missing. */
	String label(int id) {
		return app.getOptionLabel(id);
	}

	/** Builds the rows from names() (loaded from the database if the server list is absent). */
	final void fillList() {
		if (names() == null) {
			app.loadTarifsAndOptions();
		}
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		String[] all = names();
		if (all != null) {
			for (int i = 0; i < all.length; i++) {
				if (all[i] != null) {
					names.add(all[i]);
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
			listView.setItemChecked(r, "t".equals(label(ids()[i])));
		}
		findViewById(R.id.choiceEmptyText).setVisibility(rowIndex.length == 0 ? View.VISIBLE : View.GONE);
	}

	/** Stores the state of the item in list row {@code position} and rebuilds select_option. */
	public final void setChecked(int position, boolean checked) {
		int i = rowIndex[position];
		String value = checked ? "t" : "f";
		// label adds the city's row when it is missing, so there is one to update.
		label(ids()[i]);
		ContentValues cv = new ContentValues();
		cv.put("value1", value);
		app.getDbManager().database.update("settings_value", cv, "city=? and id_option=?",
				new String[] { String.valueOf(app.REM_REGION_NAME), String.valueOf(ids()[i]) });

		String[] states = states();
		if (states != null && i < states.length) {
			states[i] = value;
		}
		app.buildSelectedOptions();
	}
}
