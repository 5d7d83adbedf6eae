package telsanix.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.DetailAdressClickListener;
import unnamed.DetailAdressTextWatcher;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Address details: an edit field over the addresses of the history, filtered as the text changes
 * (DetailAdressTextWatcher). The field shows no keyboard until it is tapped (DetailAdressClickListener).
 * AdressActivity's menu starts it.
 */
public class DetailAdressActivity extends Activity {

	public static DetailAdressActivity instance;
	public myApp app;
	public EditText editText;
	public ArrayAdapter<String> adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adress_activity);
		instance = this;
		app = (myApp) getApplication();

		((TextView) findViewById(R.id.adressHeader)).setText(R.string.adr_detail_hint);
		editText = (EditText) findViewById(R.id.adressEditText);
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnClickListener(new DetailAdressClickListener(this));
		editText.addTextChangedListener(new DetailAdressTextWatcher(this));

		ArrayList<String> summaries = new ArrayList<String>();
		Cursor c = app.getDbManager().database.query(true, "history", new String[] { "summary" }, null, null, null, null, "summary", null);
		while (c.moveToNext())
			summaries.add(c.getString(0));
		c.close();
		adapter = new ArrayAdapter<String>(this, R.layout.adress_item, R.id.hystorytext3, summaries);
		ListView listView = (ListView) findViewById(R.id.adressList);
		listView.setAdapter(adapter);
		// A suggestion tapped becomes the text of the field.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editText.setText(adapter.getItem(position));
			}
		});
	}
}
