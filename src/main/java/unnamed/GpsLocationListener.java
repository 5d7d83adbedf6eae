package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import telsanix.activity.MainActivity;

/**
 * GPS twin of MainLocationListener: the same handling for fixes from the GPS provider.
 */
public final class GpsLocationListener implements LocationListener {
   final MainActivity activity;

   public GpsLocationListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onLocationChanged(Location location) {
      // Updates are ignored while isRecentlyActive reports true, and null locations are dropped.
      if(!MainActivity.isRecentlyActive(this.activity) && location != null) {
         this.activity.updateFromLocation(location);
      }

   }

   /**
    * Provider and status changes are ignored.
    */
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
