/*
 * Thread that sends one Location, captured at construction, through ApiClient.sendLocation, which
 * keeps that call off the thread that starts it.
 */
package unnamed;

import android.location.Location;

import telsanix.activity.MainActivity;

public final class LocationSendThread extends Thread {
   final MainActivity activity;
   private final Location location;

   public LocationSendThread(MainActivity activity, Location location) {
      this.activity = activity;
      this.location = location;
   }

   @Override
   public final void run() {
      this.activity.app.apiClient.sendLocation(this.location);
   }
}
