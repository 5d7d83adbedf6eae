/*
 * Lists app.typeMapArray as a single-choice list and checks the entry whose name equals the stored
 * "maptype" setting. A tap stores the chosen name through app.lunchScreen and closes the screen.
 */
package telsanix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Settings: the map type, one of myApp.typeMapArray, saved by name as "maptype" ("" = the first,
 * OSM).
 */
public class PreferenceActivity extends Activity {

	public static PreferenceActivity instance;

	private myApp app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.preference_activity);
		setTitle(R.string.pref_title);
		app = (myApp) getApplication();

		ListView listView = (ListView) findViewById(R.id.mapTypeList);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, app.typeMapArray));

		String maptype = app.lunchScreen.getSetting("maptype");
		// Index 0 is checked when nothing matches, for example when the setting is unset ("").
		int checked = 0;
		for (int i = 0; i < app.typeMapArray.length; i++) {
			// With duplicate names, the loop keeps the last match.
			if (app.typeMapArray[i].equals(maptype)) {
				checked = i;
			}
		}
		listView.setItemChecked(checked, true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The name is stored, not the index, so a reordered array still matches the saved
				// choice.
				app.lunchScreen.setSetting("maptype", app.typeMapArray[position]);
				finish();
			}
		});
	}
}
