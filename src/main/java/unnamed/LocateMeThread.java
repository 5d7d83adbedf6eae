package unnamed;

import android.location.Location;
import android.widget.Toast;

import org.osmdroid.util.GeoPoint;

import telsanix.activity.MapInfoOrderActivityOSM;
import telsanix.grand.R;

/**
 * "Where am I" on the order map: takes the last known fix (myApp.getLastLocation) and moves the map
 * there, or says that no location is known.
 */
public final class LocateMeThread extends Thread {
   final MapInfoOrderActivityOSM activity;

   public LocateMeThread(MapInfoOrderActivityOSM activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      Location location = null;
      try {
         location = activity.app.getLastLocation();
      } catch (Exception e) {
         // no location permission
         e.printStackTrace();
      }
      final Location found = location;
      activity.handler.post(new Runnable() {
         @Override
         public void run() {
            if (found == null) {
               Toast.makeText(activity, R.string.orders_no_location, Toast.LENGTH_SHORT).show();
               return;
            }
            GeoPoint point = new GeoPoint(found.getLatitude(), found.getLongitude());
            activity.mapView.getController().setZoom(activity.defaultZoom);
            activity.mapView.getController().animateTo(point);
         }
      });
   }
}
