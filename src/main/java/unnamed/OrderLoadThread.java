package unnamed;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

import telsanix.activity.MapInfoOrderActivityOSM;
import telsanix.grand.myApp;

/**
 * Loads the route of the map's order (getRoute.php) and posts drawRoute and showPointB on the
 * activity's handler. A reply that is not a JSON object (e.g. "error", "connectionerror") is
 * dropped.
 */
public final class OrderLoadThread extends Thread {
   final MapInfoOrderActivityOSM activity;

   public OrderLoadThread(MapInfoOrderActivityOSM activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      try {
         myApp app = activity.app;
         ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
         params.add(new BasicNameValuePair("id_order", String.valueOf(MapInfoOrderActivityOSM.getOrderIndex(activity))));
         final String reply = app.apiClient.postRequest("http://" + app.REM_MAINSERVER + "/clientService/getRoute.php", params);
         if (reply == null || !reply.trim().startsWith("{")) {
            return;
         }
         activity.handler.post(new Runnable() {
            @Override
            public void run() {
               activity.drawRoute(reply.trim());
               activity.showPointB();
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
