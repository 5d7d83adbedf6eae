/*
 * Shows the friends the client invited and offers a share of the invitation. Each onResume starts
 * a FriendListRunner and a second thread that waits for it with join, then posts updateList to the
 * main thread. updateList reads app.apiClient.friends after the runner has finished, as rows of
 * name then phone. shareOnClick looks up the apps that accept text/plain ACTION_SEND and lists
 * them for FriendShareListener.
 */
package telsanix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.FriendListRunner;
import unnamed.FriendShareListener;
import unnamed.ItemListAdapter;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Friends the client invited (a tab of lunchActivity), loaded by FriendListRunner on every resume,
 * and a share button that sends the invitation link to an app picked from the ACTION_SEND
 * "text/plain" apps.
 */
public class FriendListActivity extends Activity {

	public static Context context;
	public myApp app;
	/**
	 * Bound to the main looper, so posted updates run on the thread where views may be changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ListView listView;
	private TextView emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list_activity);
		context = this;
		app = (myApp) getApplication();
		listView = (ListView) findViewById(R.id.friendsListView);
		emptyText = (TextView) findViewById(R.id.friendsEmptyText);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new runner on every resume reloads the list each time the screen comes back.
		final FriendListRunner runner = new FriendListRunner(this);
		runner.start();
		// Shows the list once the runner is done.
		new Thread() {
			@Override
			public void run() {
				try {
					// join blocks only this helper thread until the runner ends. If the wait is
					// interrupted, nothing is posted and the list stays as it was.
					runner.join();
				} catch (InterruptedException e) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateList();
					}
				});
			}
		}.start();
	}

	/** Shows the friends ApiClient.loadFriends stored (rows: 0 name, 1 phone). */
	public void updateList() {
		String[][] rows = app.apiClient.friends;
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		if (rows != null) {
			// Short rows are padded with "", so a row holding only a name shows an empty phone
			// line. A null friends array gives an empty list and shows emptyText.
			for (String[] row : rows) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", row.length > 0 ? row[0] : "");
				map.put("phone", row.length > 1 ? row[1] : "");
				data.add(map);
			}
		}
		listView.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
				new String[] { "name", "phone" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		emptyText.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** "Share": lists the apps that take ACTION_SEND text/plain; FriendShareListener sends the link. */
	public void shareOnClick(View view) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Flags 0 lists every activity matching the intent. An empty result shows a message with a
		// single button instead of a list.
		List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.friends_share_title);
		if (apps.isEmpty()) {
			builder.setMessage(R.string.friends_no_apps).setPositiveButton(getResources().getString(R.string.yes), null);
		} else {
			ItemListAdapter adapter = new ItemListAdapter(this, apps);
			// The dialog and FriendShareListener share this adapter, so a tapped position refers
			// to the same app in both.
			builder.setAdapter(adapter, new FriendShareListener(this, adapter));
		}
		builder.create().show();
	}
}
