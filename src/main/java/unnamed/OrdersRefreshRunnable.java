package unnamed;

import telsanix.activity.MapInfoOrderActivityOSM;

/**
 * Posted on the order map's handler after the orders were reloaded: redraws point B of the order.
 */
public final class OrdersRefreshRunnable implements Runnable {
   final MapInfoOrderActivityOSM activity;

   public OrdersRefreshRunnable(MapInfoOrderActivityOSM activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      activity.showPointB();
   }
}
