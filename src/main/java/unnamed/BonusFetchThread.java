/*
 * Background thread that fetches a reply from getBonusDvig.php on the main server and passes any
 * usable reply to BonusUpdateRunnable.
 */
package unnamed;

import telsanix.activity.MainActivity;

public final class BonusFetchThread extends Thread {
   final MainActivity activity;

   public BonusFetchThread(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      ApiClient apiClient = this.activity.app.apiClient;
      // An empty server address skips the request.
      if(!"".equals(apiClient.app.REM_MAINSERVER)) {
         String response = apiClient.get("http://" + apiClient.app.REM_MAINSERVER + "/clientService/getBonusDvig.php");
         // The three sentinel replies are dropped. Any other text is posted to the UI handler, so
         // BonusUpdateRunnable runs on that handler's thread rather than this one.
         if(!response.equals("connectionerror") && !response.equals("error") && !response.equals("norecord")) {
            apiClient.app.mainActivity.uiHandler.post(new BonusUpdateRunnable(apiClient, response));
         }
      }

   }
}
