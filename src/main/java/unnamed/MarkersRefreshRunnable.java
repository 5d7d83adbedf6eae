package unnamed;

import telsanix.activity.MapMyLocationChangeActivity;

/**
 * Posted to the map screen's handler after the drivers are loaded: draws them on the UI thread.
 */
public final class MarkersRefreshRunnable implements Runnable {
	final MapMyLocationChangeActivity activity;

	public MarkersRefreshRunnable(MapMyLocationChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.drawSearchMarkers();
	}
}
