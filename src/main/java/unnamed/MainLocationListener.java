/*
 * Location listener for the main activity. Only location changes are acted on, and the three
 * provider callbacks are empty.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import telsanix.activity.MainActivity;

public final class MainLocationListener implements LocationListener {
   final MainActivity activity;

   public MainLocationListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onLocationChanged(Location location) {
      // Fixes are dropped while MainActivity.isRecentlyActive reports true, and a null location is
      // never passed to updateFromLocation.
      if(!MainActivity.isRecentlyActive(this.activity) && location != null) {
         this.activity.updateFromLocation(location);
      }

   }

   @Override
   public final void onProviderDisabled(String provider) {
   }

   @Override
   public final void onProviderEnabled(String provider) {
   }

   @Override
   public final void onStatusChanged(String provider, int status, Bundle extras) {
   }
}
