package telsanix.activity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.apache.http.NameValuePair;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.Toast;

import telsanix.grand.R;
import telsanix.grand.myApp;
import unnamed.BackCancelListener;
import unnamed.BackDismissListener;
import unnamed.ContinueClickListener;
import unnamed.NoOpClickListener;
import unnamed.PeriodicTask;
import unnamed.ProceedClickListener;
import unnamed.SignalStrengthListener;
import unnamed.SmsOrderClickListener;

/**
 * Start screen and tab host (order, current orders, order history, friends). It owns the app's
 * settings store: SharedPreferences "settings" on the application context, all values strings.
 */
public class lunchActivity extends TabActivity {

	public static lunchActivity instance;

	/** UI-thread handler; worker threads post their results here. */
	public Handler handler;
	/** Signal strength in dBm, written by SignalStrengthListener. */
	public int signalStrength;
	public TabHost tabHost;

	private myApp app;
	private SharedPreferences settings;
	/** The start dialog shown when the server cannot be reached. */
	private Dialog startDialog;
	private Timer timer;
	private TelephonyManager telephonyManager;
	private PhoneStateListener signalListener;
	/** Set when the service choice was opened at start: the login follows it. */
	private boolean loginAfterSlugba;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (myApp) getApplication();
		// Before the tabs: MainActivity.onCreate reads the settings through app.lunchScreen.
		app.lunchScreen = this;
		instance = this;
		handler = new Handler();
		settings = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		if (app.REM_MAINSERVER.equals("")) {
			app.REM_MAINSERVER = app.SERVERHOST;
		}

		setContentView(R.layout.lunch_activity);
		tabHost = getTabHost();
		addTab("order", R.string.tab_order, MainActivity.class);
		addTab("orders", R.string.tab_orders, ListOrderActivity.class);
		addTab("history", R.string.tab_history, HistoryOrderActivity.class);
		addTab("friends", R.string.tab_friends, FriendListActivity.class);
		tabHost.setCurrentTab(0);

		// The timer asks for the current location while not in SMS mode (PeriodicTask).
		timer = new Timer();
		timer.schedule(new PeriodicTask(this), 60000, 60000);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		signalListener = new SignalStrengthListener(this);
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		checkServer(false);
	}

	private void addTab(String tag, int label, Class<?> screen) {
		tabHost.addTab(tabHost.newTabSpec(tag)
				.setIndicator(getResources().getString(label))
				.setContent(new Intent(this, screen)));
	}

	/** Address screens start lunchActivity again when a pick is done: show the order tab. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		tabHost.setCurrentTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the service chosen at start, ask for the login when phone or name is missing.
		if (loginAfterSlugba && !getSetting("slugbaname").equals("")) {
			loginAfterSlugba = false;
			showLoginIfNeeded();
		}
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	// =========================================================================
	// Settings store
	// =========================================================================

	/** The stored value, "" when unset. */
	public String getSetting(String key) {
		return settings.getString(key, "");
	}

	public void setSetting(String key, String value) {
		settings.edit().putString(key, value).commit();
	}

	/** Integer view of a setting (stored as a string); 0 when unset. */
	public int getInt(String key) {
		String value = getSetting(key);
		return value.equals("") ? 0 : Integer.parseInt(value);
	}

	public void putInt(String key, int value) {
		setSetting(key, String.valueOf(value));
	}

	/** Language sent with the order as "locale". */
	public String getLocale() {
		return Locale.getDefault().getLanguage();
	}

	// =========================================================================
	// Start: server check, service choice, login
	// =========================================================================

	/**
	 * Asks the server for the service list on a worker thread. When it cannot be reached the
	 * start dialog shows; otherwise the start checks run (a retry also closes the dialog).
	 */
	private void checkServer(final boolean retry) {
		final String url = "http://" + app.REM_MAINSERVER + "/clientService/getSlugbi.php";
		new Thread(new Runnable() {
			public void run() {
				final String reply = app.apiClient.postRequest(url, new ArrayList<NameValuePair>());
				handler.post(new Runnable() {
					public void run() {
						if (isFinishing()) {
							return;
						}
						if (reply.equals("connectionerror")) {
							if (retry) {
								Toast.makeText(lunchActivity.this, R.string.lunch_no_connection, Toast.LENGTH_SHORT).show();
							} else {
								showStartDialog();
							}
						} else {
							if (startDialog != null && startDialog.isShowing()) {
								startDialog.dismiss();
							}
							startChecks();
						}
					}
				});
			}
		}).start();
	}

	private void showStartDialog() {
		if (startDialog == null) {
			startDialog = new Dialog(this);
			startDialog.setContentView(R.layout.lunch_dialog);
			startDialog.setTitle(R.string.error);
			startDialog.setCancelable(false);
			((Button) startDialog.findViewById(R.id.lunchDialogContinue)).setOnClickListener(new ContinueClickListener(this));
			((Button) startDialog.findViewById(R.id.lunchDialogProceed)).setOnClickListener(new ProceedClickListener(this));
			((Button) startDialog.findViewById(R.id.lunchDialogSms)).setOnClickListener(new SmsOrderClickListener(this));
			startDialog.setOnKeyListener(new BackDismissListener(this));
		}
		startDialog.show();
	}

	/** A fresh install chooses the service first, then logs in. */
	private void startChecks() {
		if (getSetting("slugbaname").equals("")) {
			loginAfterSlugba = true;
			startActivity(new Intent(this, SlugbaActivity.class));
		} else {
			showLoginIfNeeded();
		}
	}

	private void showLoginIfNeeded() {
		app.loadPhone();
		if (app.REM_NOMERZAKAZ.equals("") || app.REM_NAMEZAKAZ.equals("")) {
			startActivity(new Intent(this, AuthenticationActivity.class));
		}
	}

	/** "Continue" of the start dialog (already dismissed): go on without the server. */
	public void onContinue() {
		startChecks();
	}

	/** "Retry" of the start dialog: check the server again; the dialog closes when it answers. */
	public void onProceed() {
		checkServer(true);
	}

	public static Dialog getDialog(lunchActivity a) {
		return a.startDialog;
	}

	public static myApp getApp(lunchActivity a) {
		return a.app;
	}

	/** Switches to SMS ordering and redraws the order screen. */
	public static void enableSmsOrder(lunchActivity a) {
		a.app.zakaz_text = true;
		a.tabHost.setCurrentTab(0);
		if (a.app.mainActivity != null) {
			a.app.mainActivity.updateOrderButton();
		}
	}

	/** Leaves SMS ordering and connects to the main server again. */
	public void reconnect() {
		app.zakaz_text = false;
		app.REM_MAINSERVER = app.SERVERHOST;
		checkServer(false);
	}

	/** Phones the dispatcher ("phone_disp"), or says that no number is set. */
	public void callDispatcher() {
		String phone = getSetting("phone_disp");
		if (phone.length() != 0) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
		} else {
			showError(getResources().getString(R.string.error),
					getResources().getString(R.string.mes_phone_disp_not_set));
		}
	}

	// =========================================================================
	// Menu
	// =========================================================================

	/** The menu of the tab screen: exit (order 100) and settings (order 101), as MainActivity reads them. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 101, 101, R.string.lunch_menu_settings);
		menu.add(Menu.NONE, 100, 100, R.string.exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (app.mainActivity != null) {
			return app.mainActivity.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	/** Menu item 2 opens the settings. */
	public void handleMenuItem(int item) {
		if (item == 2) {
			startActivity(new Intent(this, PreferenceActivity.class));
		}
	}

	// =========================================================================
	// Messages
	// =========================================================================

	public void showAlert(String title, String message) {
		showDialog(title, message);
	}

	public void showError(String title, String message) {
		showDialog(title, message);
	}

	/** A message from the server; title is the app name unless given. */
	public void showInfo(String message, String title) {
		if (title.equals("")) {
			title = getResources().getString(R.string.app_name2);
		}
		showDialog(title, message);
	}

	private void showDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message)
				.setPositiveButton(R.string.lunch_ok, new NoOpClickListener(this))
				.setOnKeyListener(new BackCancelListener(this));
		builder.create().show();
	}
}
