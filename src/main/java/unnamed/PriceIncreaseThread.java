/*
 * Raises the map order's price on this worker thread and reports the outcome on the activity's
 * handler thread. Whatever the request does, the posted runnable gets a trimmed string: an
 * exception becomes "connectionerror", a null reply becomes "", and each string picks one of three
 * messages.
 */
package unnamed;

import telsanix.activity.MapInfoOrderActivityOSM;
import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Raises the price of the map's order by the "nakrutka_increment" setting (upPrice.php, reply
 * "ok;&lt;new price&gt;" or "error") and shows the outcome in a dialog.
 */
public final class PriceIncreaseThread extends Thread {
   final MapInfoOrderActivityOSM activity;

   public PriceIncreaseThread(MapInfoOrderActivityOSM activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      final myApp app = activity.app;
      String reply;
      try {
         reply = app.apiClient.call("upPrice", "id_order", String.valueOf(MapInfoOrderActivityOSM.getOrderIndex(activity)),
               "amount", app.lunchScreen.getSetting("nakrutka_increment"));
      } catch (Exception e) {
         e.printStackTrace();
         // This is the same token the runnable checks below, so a failed request shows the
         // connection message rather than the generic error.
         reply = "connectionerror";
      }
      final String result = reply == null ? "" : reply.trim();
      activity.handler.post(new Runnable() {
         @Override
         public void run() {
            String title = activity.getResources().getString(R.string.stoimost);
            String message;
            if (result.startsWith("ok")) {
               String[] parts = result.split(";", -1);
               // For "ok;250" the price is "250"; a bare "ok" still gives the raised-price
               // message, just with an empty price.
               String price = parts.length > 1 ? parts[1] : "";
               message = activity.getResources().getString(R.string.orders_price_raised) + " " + price + " " + app.valuta;
            } else if (result.equals("connectionerror")) {
               message = activity.getResources().getString(R.string.orders_connection_error);
            } else {
               message = activity.getResources().getString(R.string.error);
            }
            app.apiClient.showMessage(title, message, activity);
         }
      });
   }
}
