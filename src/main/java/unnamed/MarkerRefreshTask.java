package unnamed;

import java.util.TimerTask;

import telsanix.activity.MapMyLocationChangeActivity;

/**
 * Timer task of the map screen: reloads the drivers near the point (every 10 s, see onResume).
 * Runs on the Timer thread.
 */
public final class MarkerRefreshTask extends TimerTask {
	final MapMyLocationChangeActivity activity;

	public MarkerRefreshTask(MapMyLocationChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.reloadMarkers();
	}
}
