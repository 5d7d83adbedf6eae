/*
 * On an osmdroid map, the user picks a pickup or destination point, chosen by app.adress_direct
 * ("otkuda" or "kuda"). onCreate centres the map on the best known location and stacks an events
 * overlay, a drivers overlay and a single-point overlay. A confirmed tap moves the point marker
 * and passes the coordinates, searchText and makeOrderButton to MyLocationOverlay.resolveAddress.
 * While the screen is resumed, a Timer thread calls reloadMarkers every 10 s, and that method
 * posts drawSearchMarkers to the UI handler; onPause stops the timer. buttonReadyOnClick either
 * sends the user on for a house or an entrance, or saves the address to history and returns to
 * lunchActivity.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import unnamed.MyLocationOverlay;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * osmdroid twin of MapMyLocationChangeActivity: a tap sets the pickup ("otkuda") or destination
 * ("kuda") point and its address (getAddress.php, see MyLocationOverlay.resolveAddress); nearby
 * drivers are refreshed every 10 s while the screen is visible; the buttons work as in the Yandex
 * version.
 */
public class MapMyLocationChangeActivityOSM extends Activity implements MapEventsReceiver {

	public static MapMyLocationChangeActivityOSM instance;
	/**
	 * Created during construction on the UI thread, so posts from the timer thread run on the UI
	 * thread.
	 */
	public Handler handler = new Handler();
	public myApp app;
	public TextView searchText;
	public Button makeOrderButton;
	public MapView mapView;
	/**
	 * Rebuilt as a whole by drawSearchMarkers; pointOverlay holds at most one item, because
	 * setCurrentPoint clears it first.
	 */
	private ItemizedIconOverlay<OverlayItem> driversOverlay;
	private ItemizedIconOverlay<OverlayItem> pointOverlay;
	private OverlayItem currentItem;
	/**
	 * A new Timer is made on every onResume, because a cancelled Timer cannot be scheduled again.
	 */
	Timer refreshTimer;
	TimerTask refreshTask;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otkuda_activity_osm);
		instance = this;
		app = (myApp) getApplication();

		mapView = (MapView) findViewById(R.id.osmMap);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		mapView.setTilesScaledToDpi(true);

		// As in the Yandex version: the last known fix (GPS, network, passive), else the app's
		// coordinates, else a fixed default point.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The fallback order is GPS, then network, then passive; the first non-null fix wins.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null)
				location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}
		GeoPoint center;
		// A latCurrent of exactly 0 counts as unset, so the code falls through to the fixed
		// default point.
		if (location != null)
			center = new GeoPoint(location.getLatitude(), location.getLongitude());
		else if (app.latCurrent != 0)
			center = new GeoPoint(app.latCurrent, app.lonCurrent);
		else
			center = new GeoPoint(45.041979, 38.979054);
		mapView.getController().setZoom(17);
		mapView.getController().setCenter(center);

		// Taps reach the events overlay, the marker overlays are drawn above it.
		mapView.getOverlays().add(new MapEventsOverlay(this, this));
		driversOverlay = new ItemizedIconOverlay<OverlayItem>(new ArrayList<OverlayItem>(),
				getResources().getDrawable(R.drawable.g), new PassTap(), this);
		mapView.getOverlays().add(driversOverlay);
		// The marker is chosen once here: pointa for "otkuda", and pointb for any other direction.
		int marker = app.adress_direct.equals("otkuda") ? R.drawable.pointa : R.drawable.pointb;
		pointOverlay = new ItemizedIconOverlay<OverlayItem>(new ArrayList<OverlayItem>(),
				getResources().getDrawable(marker), new PassTap(), this);
		mapView.getOverlays().add(pointOverlay);

		searchText = (TextView) findViewById(R.id.searchTextView);
		makeOrderButton = (Button) findViewById(R.id.buttonMakeOrder);
		// Enabled once a tap has found an address.
		makeOrderButton.setEnabled(false);

		TextView t = (TextView) findViewById(R.id.headerTextView);
		if (app.adress_direct.equals("kuda"))
			t.setText(getResources().getString(R.string.kuda));
		else
			t.setText(getResources().getString(R.string.otkuda));
	}

	/** Marker taps are not handled, so they reach the events overlay below as map taps. */
	private static final class PassTap implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
		public boolean onItemSingleTapUp(int index, OverlayItem item) {
			return false;
		}

		public boolean onItemLongPress(int index, OverlayItem item) {
			return false;
		}
	}

	@Override
	public boolean singleTapConfirmedHelper(GeoPoint p) {
		// The marker moves at once, before the address lookup returns.
		setCurrentPoint(p);
		MyLocationOverlay.resolveAddress(app, p.getLatitude(), p.getLongitude(), handler, searchText, makeOrderButton);
		// Returning true consumes the tap; PassTap returns false, which lets taps on markers reach
		// this method.
		return true;
	}

	@Override
	public boolean longPressHelper(GeoPoint p) {
		// Long presses are left unhandled.
		return false;
	}

	public final void setCurrentPoint(GeoPoint geoPoint) {
		pointOverlay.removeAllItems();
		currentItem = new OverlayItem("", "", geoPoint);
		// A bottom-centre hotspot puts the tip of the pin on the tapped coordinate instead of the
		// marker's centre.
		currentItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
		pointOverlay.addItem(currentItem);
		mapView.invalidate();
	}

	/** As MapMyLocationChangeActivity.buttonReadyOnClick. */
	public void buttonReadyOnClick(View eb) {
		if (app.adress_direct.equals("otkuda")) {
			// A pickup with a house goes to the entrance dialog, a street with no house goes to
			// DomActivity, and anything else is saved and closes the screen.
			if (!app.dom_from.equals("")) {
				app.showEntranceDialog(this);
			} else if (isStreet(app.name_from)) {
				// a street without a house: pick the house
				startActivity(new Intent(this, DomActivity.class));
			} else {
				app.adresSummary = myApp.formatAddress(app.name_from, app.dom_from, app.korpus_from, app.stroenie_from, "");
				app.insertHistory(app.name_from, app.dom_from, app.region_from, app.name_city_from, app.podezd_from, "",
						app.adresSummary, app.aktif_adres, app.name_orgFrom);
				startActivity(new Intent(this, lunchActivity.class));
				finish();
			}
		} else {
			// countAdd selects the destination slot being edited in the parallel to-arrays, so it
			// must be a valid index into all of them.
			int i = app.countAdd;
			// Unlike the pickup branch, a destination that has a house skips the entrance dialog
			// and is saved directly.
			if (app.dom_to[i].equals("") && isStreet(app.str_to_name[i])) {
				startActivity(new Intent(this, DomActivity.class));
			} else {
				app.adresSummary = myApp.formatAddress(app.str_to_name[i], app.dom_to[i], app.korpus_to[i], app.stroenie_to[i], "");
				app.insertHistory(app.str_to_name[i], app.dom_to[i], app.str_to_region[i], app.str_to_city[i],
						app.podezd_to[i], "", app.adresSummary, app.id_street_to[i], app.idOrg_to[i]);
				startActivity(new Intent(this, lunchActivity.class));
				finish();
			}
		}
	}

	/**
	 * Matches five street-type words as substrings, so any name that contains one of them counts
	 * as a street that still needs a house.
	 */
	private static boolean isStreet(String name) {
		return name.contains("улица") || name.contains("переулок") || name.contains("проспект")
				|| name.contains("вулица") || name.contains("проулок");
	}

	public void editOnClick(View eb) {
		Intent i = new Intent(this, AdressActivity.class);
		// The address editor opens prefilled with the address currently shown.
		i.putExtra("street", searchText.getText().toString());
		startActivity(i);
	}

	public void historyOnClick(View eb) {
		startActivity(new Intent(this, HistoryActivity.class));
	}

	public void backOnClick(View v) {
		onBackPressed();
	}

	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the address for the current direction is cleared, so
		// backing out discards the pick.
		if (app.adress_direct.equals("otkuda"))
			app.setFrom("", "", "");
		else if (app.adress_direct.equals("kuda"))
			app.setTo("", "", "");
	}

	/** Timer thread: loads the drivers near the point (app.driverPoints), then draws them on the UI thread. */
	public final void reloadMarkers() {
		// Runs on the Timer thread, so blocking network work is allowed here; with no points
		// nothing is posted, and the old markers stay.
		app.apiClient.loadDrivers();
		if (app.driverPoints != null && app.driverPoints.length > 0) {
			handler.post(new Runnable() {
				public void run() {
					drawSearchMarkers();
				}
			});
		}
	}

	/** Entries "(lon,lat)" or "(lon,lat);t" (t = on a route, drawable r; else g). */
	public final void drawSearchMarkers() {
		try {
			ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
			for (String s : app.driverPoints) {
				// Example: "(38.97,45.04);t" splits into "(38.97,45.04)" and "t", then into
				// "38.97" and "45.04"; longitude comes first, so the point is at lat 45.04, lon
				// 38.97, with drawable r.
				String[] s2 = s.split(";");
				String sPoint = s2[0].replace("(", "").replace(")", "").trim();
				String[] arPoint = sPoint.split(",");
				// Entries without exactly two coordinates are skipped; a number that fails to
				// parse jumps to the catch and aborts the whole redraw.
				if (arPoint.length != 2)
					continue;
				GeoPoint gp = new GeoPoint(Double.parseDouble(arPoint[1]), Double.parseDouble(arPoint[0]));
				OverlayItem item = new OverlayItem("", "", gp);
				Drawable drawable = getResources().getDrawable(s2.length == 2 && s2[1].equals("t") ? R.drawable.r : R.drawable.g);
				item.setMarker(drawable);
				item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
				items.add(item);
			}
			// The old markers are removed only after every entry has parsed, so a failed parse
			// leaves the previous set on the map.
			driversOverlay.removeAllItems();
			driversOverlay.addItems(items);
			mapView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
		refreshTimer = new Timer();
		refreshTask = new TimerTask() {
			public void run() {
				reloadMarkers();
			}
		};
		// A delay of 0 loads the drivers at once, then every 10000 ms.
		refreshTimer.schedule(refreshTask, 0, 10000);
	}

	public void onPause() {
		super.onPause();
		if (refreshTask != null) {
			// Both are cancelled, so no loads run while the screen is hidden; onResume builds
			// fresh ones.
			refreshTask.cancel();
			refreshTimer.cancel();
		}
	}
}
