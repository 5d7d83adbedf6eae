/*
 * Lets the user pick a pickup or destination point on a Yandex map while markers for nearby
 * drivers refresh around it. app.adress_direct, either "otkuda" or "kuda", chooses the header
 * text, the point marker's drawable and which app address fields buttonReadyOnClick reads and
 * saves to history. setCurrentPoint creates the single point marker or moves it. While the
 * activity is resumed, a Timer runs MarkerRefreshTask every 10 seconds. reloadMarkers loads
 * drivers and posts MarkersRefreshRunnable to the main-thread handler. Driver markers and the
 * point marker share one Overlay, so drawSearchMarkers adds the point marker back after clearing
 * the overlay.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.OnBalloonListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;

import unnamed.MarkerRefreshTask;
import unnamed.MarkersRefreshRunnable;
import unnamed.MyLocationOverlay;

import telsanix.grand.R;
import telsanix.grand.myApp;

public class MapMyLocationChangeActivity extends Activity implements
		OnBalloonListener {

	public Handler handler = new Handler();
	public static MapMyLocationChangeActivity instance;
	public myApp app;
	public TextView searchText;
	public Button makeOrderButton;
	MapController mapController;
	OverlayManager overlayManager;
	Overlay overlay;
	/**
	 * The user's chosen point marker. It is null until the first setCurrentPoint call.
	 */
	OverlayItem currentItem;
	MapView mapView;
	/**
	 * Driver markers, rebuilt by each drawSearchMarkers call.
	 */
	ArrayList markerItems = new ArrayList();
	Timer refreshTimer;
	TimerTask refreshTask;
	private LinearLayout searchLayout;
	private String mapType;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otkuda_activity2);

		instance = this;

		mapView = (MapView) findViewById(R.id.map);
		mapView.showBuiltInScreenButtons(true);
		app = (myApp) getApplication();
		mapController = mapView.getMapController();
		overlayManager = mapController.getOverlayManager();

		// Last known fixes are tried in the order GPS, network, passive, and the first non-null
		// one is used.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null)
				location = locationManager
						.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}

		if (location != null) {
			// Each of the three starting branches uses zoom 17 and moves without animation.
			mapController.setZoomCurrent(17.0f);
			mapController.setPositionNoAnimationTo(new GeoPoint(
					location.getLatitude(), location.getLongitude()));
		} else {
			// With no fix, the app's saved coordinates are used. If latCurrent is 0, a fixed default
			// point is used instead.
			if (app.latCurrent != 0) {
				mapController.setZoomCurrent(17.0f);
				mapController.setPositionNoAnimationTo(new GeoPoint(app.latCurrent,
						app.lonCurrent));
			} else {
				mapController.setZoomCurrent(17.0f);
				mapController.setPositionNoAnimationTo(new GeoPoint(45.041979,
						38.979054));
			}
		}

		MyLocationOverlay locationOverlay = new MyLocationOverlay(
				mapController, this, mapView);
		overlayManager.addOverlay(locationOverlay);

		// ---------- hide scale bar and traffic like buttons

		mapView.getMapController().showJamsButton(false);
		mapView.getMapController().showScaleView(false);

		// ------------set current Map Layer-----------------------------------
		mapType =  app.lunchScreen.getSetting("maptype");
		// The "maptype" setting is compared with the localized names for people and sputnik. Any
		// other value picks "map". If the lookup returns null, the current layer is left
		// unchanged.
		MapLayer currentLayer = null;
		String peopleStr = getResources().getString(R.string.people);
		String sputnikStr = getResources().getString(R.string.sputnik);
		if (mapType.equals(peopleStr))
			currentLayer = mapController.getMapLayerByLayerRequestName("pmap");
		else if (mapType.equals(sputnikStr))
			currentLayer = mapController.getMapLayerByLayerRequestName("sat");
		else
			currentLayer = mapController.getMapLayerByLayerRequestName("map");

		if (currentLayer != null)
			mapController.setCurrentMapLayer(currentLayer);

		searchText = (TextView) findViewById(R.id.searchTextView);
		makeOrderButton = (Button) findViewById(R.id.buttonMakeOrder);
		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		makeOrderButton.setEnabled(false);

		// Shared by the point marker and the driver markers. It is registered with the overlay
		// manager only when items are added.
		overlay = new Overlay(mapController);

		TextView t = (TextView) findViewById(R.id.headerTextView);

		// Only "kuda" shows the kuda header. Any other value, including "otkuda", shows otkuda.
		if (app.adress_direct.equals("kuda")) {
			t.setText(getResources().getString(R.string.kuda));
		} else {
			t.setText(getResources().getString(R.string.otkuda));
		}
	}

	/**
	 * The marker is shifted 32 dp up, which is 64 px at density 2. Later calls reuse the same
	 * item, moving it and repainting instead of adding another.
	 */
	public final void setCurrentPoint(GeoPoint geoPoint) {
		Resources res = getResources();
		float screenDensity = getResources().getDisplayMetrics().density;
		int offsetX = (int) (0 * screenDensity);
		int offsetY = (int) (32 * screenDensity);
		
		if (currentItem != null) {
			currentItem.setGeoPoint(geoPoint);
			currentItem.getDrawable().invalidateSelf();
			mapView.getMapController().notifyRepaint();
		}

		else {
			// "otkuda" gets the A drawable and any other direction gets B, so the initial value is
			// always overwritten.
			int marker_id = R.drawable.pointa;
			if (app.adress_direct.equals("otkuda"))
				marker_id = R.drawable.pointa;
			else
				marker_id = R.drawable.pointb;

			currentItem = new OverlayItem(geoPoint, res.getDrawable(marker_id));
			currentItem.setOffsetX(offsetX);
			currentItem.setOffsetY(offsetY);
			overlay.addOverlayItem(currentItem);
			overlayManager.addOverlay(overlay);
			mapView.getMapController().notifyRepaint();
		}
	}

	public void buttonReadyOnClick(View eb) {
		// For the pickup point there are three outcomes. A filled house opens the entrance dialog.
		// An empty house with a street-type name goes to DomActivity. Anything else is formatted,
		// saved to history and returns to the main screen.
		if (app.adress_direct.equals("otkuda")) {
			// пришли на начальный экран.
			// проверим текущий заполненный адрес
			// если дом не заполнен - оставим перейдем и подсветим дом

			if (!app.dom_from.equals("")) // дом заполнен
			{
				app.showEntranceDialog(this);
			} else {
				if (app.name_from.contains("улица")
						|| app.name_from.contains("переулок")
						|| app.name_from.contains("проспект")
						|| app.name_from.contains("вулица")
						|| app.name_from.contains("проулок"))
					// если дом не заполнен - оставим перейдем и подсветим дом
					startActivity(new Intent(this, DomActivity.class));
				else {//структура адреса
					// The fifth formatAddress argument is always empty here.
					app.adresSummary = app.formatAddress(app.name_from,
							app.dom_from, app.korpus_from, app.stroenie_from, "");

					app.insertHistory(app.name_from, app.dom_from,
							app.region_from, app.name_city_from, app.podezd_from, "",
							app.adresSummary, app.aktif_adres,
							app.name_orgFrom);

					// Когда выбрали А - переходим на основной экран
					startActivity(new Intent(this, lunchActivity.class));
					finish();
				}
			}
		} else // выбираем точку Б
		{
			// app.countAdd selects which destination stop's entries are read from the per-stop
			// arrays.
			if (app.dom_to[app.countAdd].equals("")
					&& (app.str_to_name[app.countAdd].contains("улица")
							|| app.str_to_name[app.countAdd]
									.contains("переулок")
							|| app.str_to_name[app.countAdd]
									.contains("проспект")
							|| app.str_to_name[app.countAdd].contains("вулица") || app.str_to_name[app.countAdd]
							.contains("проулок")))
				// если дом не заполнен - оставим перейдем и подсветим дом
				startActivity(new Intent(this, DomActivity.class));
			else {
				// адрес 
				app.adresSummary = app.formatAddress(
						app.str_to_name[app.countAdd],
						app.dom_to[app.countAdd],
						app.korpus_to[app.countAdd],
						app.stroenie_to[app.countAdd], "");

				// The formatted destination address is held in adresSummary and passed to
				// history here.
				app.insertHistory(app.str_to_name[app.countAdd],
						app.dom_to[app.countAdd],
						app.str_to_region[app.countAdd],
						app.str_to_city[app.countAdd],
						app.podezd_to[app.countAdd], "", app.adresSummary,
						app.id_street_to[app.countAdd],
						app.idOrg_to[app.countAdd]);

				// Когда выбрали Б - переходим на основной экран
				startActivity(new Intent(this, lunchActivity.class));
				finish();
			}
		}
	}

	public void editOnClick(View eb) {
		// Opens the address editor with the current search text as the "street" extra.
		Intent i = new Intent(this, AdressActivity.class);
		i.putExtra("street", this.searchText.getText().toString());
		startActivity(i);
	}

	public void historyOnClick(View eb) {
		startActivity(new Intent(this, HistoryActivity.class));
	}

	/**
	 * Clears the address side being edited, with empty strings, then finishes. onBackPressed below
	 * does the same without the explicit finish.
	 */
	public void backOnClick(View v) {
		super.onBackPressed();

		if (app.adress_direct == "otkuda")
			app.setFrom("", "", "");
		else if (app.adress_direct == "kuda")
			app.setTo("", "", "");

		finish();
	}

	public void onBackPressed() {
		super.onBackPressed();

		if (app.adress_direct == "otkuda")
			app.setFrom("", "", "");
		else if (app.adress_direct == "kuda")
			app.setTo("", "", "");
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		// --------------------switch maps
		String switchMapText = getResources().getString(R.string.switch_map);
		SubMenu subSwitchMap = menu.addSubMenu(switchMapText);	
		// IDs 111, 222 and 333 must match the cases in onOptionsItemSelected. They map to
		// typeMapArray 1, 2 and 3 and to the layers map, sat and pmap.
		subSwitchMap.add(0, 111, 0, app.typeMapArray[1]);
		subSwitchMap.add(0, 222, 0, app.typeMapArray[2]);
		subSwitchMap.add(0, 333, 0, app.typeMapArray[3]);
		return true;
	}

	// ---------обработка пунктов основного меню ---------
	public boolean onOptionsItemSelected(MenuItem item) {
		// True marks the three map items as handled. Other items go to the default handling.
		boolean returner = true;

		switch (item.getItemId()) {
		case 111:
			MapLayer ml = mapController.getMapLayerByLayerRequestName("map");
			mapController.setCurrentMapLayer(ml);
			mapType =  app.typeMapArray[1];
			// The chosen label is saved under "maptype", which onCreate reads to pick the starting
			// layer.
			app.lunchScreen.setSetting("maptype", mapType);

			break;

		case 222:
			ml = mapController.getMapLayerByLayerRequestName("sat");
			mapController.setCurrentMapLayer(ml);
			mapType =  app.typeMapArray[2];
			app.lunchScreen.setSetting("maptype", mapType);
			break;

		case 333:
			ml = mapController.getMapLayerByLayerRequestName("pmap");
			mapController.setCurrentMapLayer(ml);
			mapType =  app.typeMapArray[3];
			app.lunchScreen.setSetting("maptype", mapType);
			break;

		default:
			returner = super.onOptionsItemSelected(item);
			break;

		}

		return returner;
	}

	/**
	 * The five balloon callbacks below are empty and only satisfy OnBalloonListener.
	 */
	@Override
	public void onBalloonViewClick(BalloonItem balloonItem, View view) {

	}

	@Override
	public void onBalloonHide(BalloonItem balloonItem) {

	}

	@Override
	public void onBalloonShow(BalloonItem balloonItem) {

	}

	@Override
	public void onBalloonAnimationStart(BalloonItem balloonItem) {

	}

	@Override
	public void onBalloonAnimationEnd(BalloonItem balloonItem) {

	}

	/**
	 * loadDrivers runs on the calling thread. The runnable is posted only when drivers came back,
	 * so a null or empty result leaves the old markers showing.
	 */
	public final void reloadMarkers() {
		app.apiClient.loadDrivers();
		if (app.driverPoints != null && app.driverPoints.length > 0) {
			handler.post(new MarkersRefreshRunnable(this));
		}
	}

	/**
	 * Each list entry is "(x,y)" optionally followed by ";t". Entries flagged "t" get
	 * drawable r and all others get g. The first coordinate is used as longitude. Entries that do
	 * not split into two coordinates are skipped, and a parse error aborts the whole refresh
	 * through the catch.
	 */
	public final void drawSearchMarkers() {
		try {
			markerItems.clear();
			int length = app.driverPoints.length;
			for (int i = 0; i < length; i++) {
				String s = app.driverPoints[i];
				// For example, "(38.97,45.04);t" splits into "(38.97,45.04)" and "t". That gives
				// GeoPoint(45.04, 38.97) with drawable r.
				String[] s2 = s.split(";");
				String sPoint = s2[0];
				if (sPoint.trim().length() > 0) {
					sPoint = sPoint.replace("(", "").replace(")", "");
					String[] arPoint = sPoint.split(",");
					if (arPoint.length == 2) {
						double lat = Double.parseDouble(arPoint[1]);
						double lon = Double.parseDouble(arPoint[0]);
						GeoPoint gp = new GeoPoint(lat, lon);
						Drawable drawable = null;

						if (s2.length == 2 && s2[1].equals("t")) // водитель на
																	// маршруте
							drawable = getResources().getDrawable(
									R.drawable.r);
						else
							// водитель - в простое
							drawable = getResources().getDrawable(
									R.drawable.g);

						OverlayItem curMarker = new OverlayItem(gp, drawable);

						float screenDensity = getResources()
								.getDisplayMetrics().density;
						curMarker.setOffsetX((int) (0 * screenDensity));
						// Uses the same offset as setCurrentPoint, so driver markers and the point
						// marker line up the same way.
						curMarker.setOffsetY((int) (32 * screenDensity));

						markerItems.add(curMarker);
					}
				}
			}
			// Clearing also removes currentItem, which is why it is added back after the drivers,
			// on top of them.
			overlay.clearOverlayItems();
			for (int i = 0; i < markerItems.size(); i++) {
				overlay.addOverlayItem((OverlayItem) markerItems.get(i));
				overlayManager.addOverlay(overlay);
			}
			if (currentItem != null) {
				overlay.addOverlayItem(currentItem);
				overlayManager.addOverlay(overlay);
			}

			// A repaint is requested even when no driver entry parsed, so the cleared overlay is
			// redrawn.
			mapView.getMapController().notifyRepaint();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	public void onResume() {
		super.onResume();

		// A cancelled Timer cannot be reused, so each resume creates a new one. The first run is
		// immediate and later runs come every 10 seconds on the timer's thread.
		refreshTimer = new Timer();
		refreshTask = new MarkerRefreshTask(this);
		refreshTimer.schedule(refreshTask, 0, 10000);

	}

	public void onPause() {
		super.onPause();

		// refreshTask is null only before the first onResume. Cancelling both the task and the
		// timer stops refreshes while the activity is paused.
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTimer.cancel();
		}

	}

}
