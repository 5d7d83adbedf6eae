/*
 * On every resume, refreshList loads the client's active orders on a worker thread through
 * app.apiClient.loadOrders and then posts showOrders to the main-looper handler. showOrders reads
 * app.orderRows, turns each row into a map keyed by FROM, and binds the maps with
 * OrderListAdapter. A failed load is only printed, and the list is still redrawn from whatever
 * app.orderRows holds. showMessageDialog gives other code a dialog that only its button can close.
 */
package telsanix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.IgnoreActivityDialogListener;
import unnamed.OrderItemClickListener;
import unnamed.OrderListAdapter;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * The client's active orders (a tab of lunchActivity). The table app.orderRows is reloaded from the
 * server on a worker thread on every resume and shown with OrderListAdapter.
 */
public class ListOrderActivity extends Activity {

	/**
	 * Set in onCreate to the newest instance, so other code can reach the screen without a
	 * reference.
	 */
	public static ListOrderActivity instance;
	public myApp app;
	public ListView listView;
	private TextView emptyText;
	/**
	 * Bound to the main looper, so the Runnable posted from the worker thread in refreshList runs
	 * on the UI thread, where the views may be touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Row keys, bound in this order to the ids of R.layout.orderitem. */
	private static final String[] FROM = { "number", "status", "from", "to", "pointc", "pointd", "pointe", "price", "time" };
	/**
	 * Must match FROM in length and order, because the i-th key fills the i-th view id; the "tel"
	 * key put in each row is not bound through these arrays.
	 */
	private static final int[] TO = { R.id.orderNumberText, R.id.orderStatusText, R.id.orderFromText, R.id.orderToText,
			R.id.orderPointCText, R.id.orderPointDText, R.id.orderPointEText, R.id.orderPriceText, R.id.orderTimeText };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_order_activity);
		instance = this;
		app = (myApp) getApplication();
		listView = (ListView) findViewById(R.id.ordersListView);
		emptyText = (TextView) findViewById(R.id.ordersEmptyText);
		listView.setOnItemClickListener(new OrderItemClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	/**
	 * Reloads the active orders (ApiClient.loadOrders) on a worker thread, then shows them. May be
	 * called from any thread, e.g. after an order was cancelled.
	 */
	public void refreshList() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Any exception is caught here, so the worker thread always reaches the post
					// below.
					app.apiClient.loadOrders();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted even after a failure, so the screen is redrawn every time and the empty
				// text stays correct.
				handler.post(new Runnable() {
					@Override
					public void run() {
						showOrders();
					}
				});
			}
		}.start();
	}

	/** Builds the rows from app.orderRows (columns as in getOrders.php). */
	void showOrders() {
		String[][] rows = app.orderRows;
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		if (rows != null) {
			for (String[] row : rows) {
				HashMap<String, String> map = new HashMap<String, String>();
				// The label is prefixed to column 0, so a row whose first column is "57" shows
				// that label followed by 57.
				map.put("number", getResources().getString(R.string.orders_number) + column(row, 0));
				map.put("from", column(row, 1));
				map.put("to", column(row, 2));
				// An empty price gives an empty cell rather than a bare label; "350" gives the
				// label, a space, 350, a space and app.valuta.
				map.put("price", column(row, 3).length() == 0 ? ""
						: getResources().getString(R.string.orders_label_price) + " " + column(row, 3) + " " + app.valuta);
				map.put("status", column(row, 4));
				map.put("tel", column(row, 5));
				map.put("pointc", column(row, 6));
				map.put("pointd", column(row, 7));
				map.put("pointe", column(row, 8));
				// Column 9 follows the same rule: it is labelled only when it is non-empty.
				map.put("time", column(row, 9).length() == 0 ? ""
						: getResources().getString(R.string.orders_label_time) + " " + column(row, 9));
				data.add(map);
			}
		}
		// A new adapter is built on every refresh, which drops any earlier row state.
		listView.setAdapter(new OrderListAdapter(this, this, data, FROM, TO, data));
		// The empty text also shows when app.orderRows is null, because data stays empty then.
		emptyText.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Guards against short rows and null cells: index 9 on a row of length 5 gives "", so
	 * incomplete rows still render with blank fields.
	 */
	private static String column(String[] row, int index) {
		return index < row.length && row[index] != null ? row[index] : "";
	}

	public final void showMessageDialog(String title, String mes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String button = getResources().getString(R.string.yes);

		// Not cancelable, so back or an outside tap cannot close it; only the positive button
		// closes it.
		builder.setTitle(title).setMessage(mes).setCancelable(false)
				.setPositiveButton(button, new IgnoreActivityDialogListener(this));
		builder.setInverseBackgroundForced(true);
		builder.create().show();
	}
}
