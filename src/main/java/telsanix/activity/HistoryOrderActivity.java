package telsanix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.HistoryOrderActionCallback;
import unnamed.HistoryOrderAdapter;
import unnamed.HistoryOrderCancelListener;
import unnamed.HistoryOrderDeleteListener;
import unnamed.HistoryOrderDeleteTask;
import unnamed.HistoryOrderRefreshTask;
import unnamed.HistoryOrderTouchListener;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Past orders of the client (a tab of lunchActivity). A row tap checks it and shows selectionPanel
 * (delete, feedback); app.historyRows is reloaded by HistoryOrderRefreshTask on every resume, and
 * ApiClient.loadOrderHistory posts updateList on this handler.
 */
public class HistoryOrderActivity extends AppCompatActivity {

	public static Context context;
	public myApp app;
	public Handler handler = new Handler(Looper.getMainLooper());
	public ListView listView;
	/** Top offset of the row checked last, kept by HistoryOrderRowClickListener. */
	public int selectedTop;
	public View selectionPanel;
	public ActionBar actionBar;
	private TextView emptyText;
	/** Checked row, -1 = none. */
	private int selectedPosition = -1;
	private String actionTitle;

	/** Row keys, bound in this order to the ids of R.layout.historyorderitem. */
	private static final String[] FROM = { "date", "from", "to", "price" };
	private static final int[] TO = { R.id.historyDateText, R.id.historyFromText, R.id.historyToText, R.id.historyPriceText };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_order_activity);
		context = this;
		app = (myApp) getApplication();
		listView = (ListView) findViewById(R.id.historyListView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnTouchListener(new HistoryOrderTouchListener(this));
		selectionPanel = findViewById(R.id.selectionPanel);
		emptyText = (TextView) findViewById(R.id.historyEmptyText);
		actionTitle = getResources().getString(R.string.history_title);
		actionBar = getSupportActionBar();
		// The screen's header is an action mode titled getActionTitle; its menu item hides the bar.
		startSupportActionMode(new HistoryOrderActionCallback(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		new Thread(new HistoryOrderRefreshTask(this)).start();
	}

	/** Rebuilds the list from app.historyRows (0 id, 1 date, 2 pickup, 3 destination, 4 price, 5 otziv). */
	public void updateList() {
		String[][] rows = app.historyRows;
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		if (rows != null) {
			for (String[] row : rows) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("date", column(row, 1));
				map.put("from", column(row, 2));
				map.put("to", column(row, 3));
				map.put("price", column(row, 4).length() == 0 ? ""
						: getResources().getString(R.string.orders_label_price) + " " + column(row, 4) + " " + app.valuta);
				map.put("otziv", column(row, 5));
				data.add(map);
			}
		}
		if (selectedPosition != -1) {
			listView.setItemChecked(selectedPosition, false);
			selectedPosition = -1;
			selectionPanel.setVisibility(View.GONE);
		}
		listView.setAdapter(new HistoryOrderAdapter(this, this, data, FROM, TO, data, data.size()));
		emptyText.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private static String column(String[] row, int index) {
		return index < row.length && row[index] != null ? row[index] : "";
	}

	/** Deletes the order on the server on a worker thread; HistoryOrderDeleteResultTask applies the reply. */
	public void deleteOrder(String orderId) {
		new Thread(new HistoryOrderDeleteTask(this, orderId)).start();
	}

	/** selectionPanel "delete": asks before deleting the checked order. */
	public void deleteOnClick(View view) {
		if (selectedPosition == -1) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.history_delete_title).setMessage(R.string.history_delete_question)
				.setPositiveButton(getResources().getString(R.string.yes), new HistoryOrderDeleteListener(this))
				.setNegativeButton(getResources().getString(R.string.not), new HistoryOrderCancelListener(this));
		builder.create().show();
	}

	/** selectionPanel "feedback": opens FeedbackActivity for the checked order. */
	public void feedbackOnClick(View view) {
		if (selectedPosition == -1 || app.historyRows == null || selectedPosition >= app.historyRows.length) {
			return;
		}
		Intent intent = new Intent(this, FeedbackActivity.class);
		intent.putExtra("id_order", app.historyRows[selectedPosition][0]);
		startActivity(intent);
	}

	public static String getActionTitle(HistoryOrderActivity activity) {
		return activity.actionTitle;
	}

	public static int getSelectedPosition(HistoryOrderActivity activity) {
		return activity.selectedPosition;
	}

	public static void setSelectedPosition(HistoryOrderActivity activity, int position) {
		activity.selectedPosition = position;
	}
}
