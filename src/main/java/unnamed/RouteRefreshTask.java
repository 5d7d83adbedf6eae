package unnamed;

import java.util.TimerTask;

import telsanix.activity.MapInfoOrderActivityOSM;

/**
 * Timer task of the order map (every 10 s while visible): reloads the active orders on the timer
 * thread. refreshOrders posts OrdersRefreshRunnable when orders are left.
 */
public final class RouteRefreshTask extends TimerTask {
   final MapInfoOrderActivityOSM activity;

   public RouteRefreshTask(MapInfoOrderActivityOSM activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      try {
         activity.refreshOrders();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
