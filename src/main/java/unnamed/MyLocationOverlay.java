package unnamed;

import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;

import telsanix.activity.MapMyLocationChangeActivity;
import telsanix.grand.myApp;

/**
 * Map pick of MapMyLocationChangeActivity: a tap sets the point, then its address (getAddress.php,
 * worker thread) fills the pickup or the current destination slot and the search text.
 * The static helpers are shared with MapMyLocationChangeActivityOSM.
 */
public final class MyLocationOverlay extends Overlay {
	final MapMyLocationChangeActivity activity;
	final MapView mapView;

	public MyLocationOverlay(MapController mapController, MapMyLocationChangeActivity activity, MapView mapView) {
		super(mapController);
		this.activity = activity;
		this.mapView = mapView;
	}

	@Override
	public boolean onSingleTapUp(float x, float y) {
		GeoPoint point = mapController.getGeoPoint(x, y);
		activity.setCurrentPoint(point);
		resolveAddress(activity.app, point.getLat(), point.getLon(), activity.handler, activity.searchText, activity.makeOrderButton);
		return true;
	}

	/**
	 * Asks the server for the address of (lat, lon) on a worker thread, then applies it on the
	 * handler's thread: fields of app, the search text, and the ready button (enabled when an address
	 * was found).
	 */
	public static void resolveAddress(final myApp app, final double lat, final double lon, final Handler handler,
			final TextView searchText, final Button readyButton) {
		new Thread() {
			@Override
			public void run() {
				final String reply = requestAddress(app, lat, lon);
				handler.post(new Runnable() {
					@Override
					public void run() {
						String text = applyAddress(app, reply, lat, lon);
						searchText.setText(text);
						readyButton.setEnabled(text.length() > 0);
					}
				});
			}
		}.start();
	}

	/** getAddress.php: "street;dom;city;region;idstreet", or "" when nothing is near. Worker thread. */
	public static String requestAddress(myApp app, double lat, double lon) {
		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("lat", String.valueOf(lat)));
			params.add(new BasicNameValuePair("lon", String.valueOf(lon)));
			String reply = app.apiClient.postRequest("http://" + app.REM_MAINSERVER + "/clientService/getAddress.php", params);
			return reply == null ? "" : reply.trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Writes a getAddress.php reply into the pickup (adress_direct "otkuda") or destination slot
	 * countAdd, with the point "(lon,lat)" as its textpoint. Returns the text to show ("street, dom"),
	 * or "" when the reply holds no address (then nothing is written).
	 */
	public static String applyAddress(myApp app, String reply, double lat, double lon) {
		String[] parts = reply.split(";", -1);
		if (parts.length < 5 || parts[0].length() == 0)
			return "";
		String point = "(" + lon + "," + lat + ")";
		if (app.adress_direct.equals("otkuda")) {
			app.name_from = parts[0];
			app.dom_from = parts[1];
			app.korpus_from = "";
			app.stroenie_from = "";
			app.name_city_from = parts[2];
			app.region_from = parts[3];
			app.aktif_adres = parts[4];
			app.name_orgFrom = "";
			app.aktif_id_adres = "";
			app.customname_from = point;
		} else {
			int slot = app.countAdd;
			app.str_to_name[slot] = parts[0];
			app.dom_to[slot] = parts[1];
			app.korpus_to[slot] = "";
			app.stroenie_to[slot] = "";
			app.str_to_city[slot] = parts[2];
			app.str_to_region[slot] = parts[3];
			app.id_street_to[slot] = parts[4];
			app.idOrg_to[slot] = "";
			app.id_file_to[slot] = "";
			app.str_to_customname[slot] = point;
		}
		return myApp.joinAddress(parts[0], parts[1], "");
	}
}
