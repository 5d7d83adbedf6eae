package unnamed;

import telsanix.activity.MainActivity;
import telsanix.grand.myApp;

public final class BonusFetchThread extends Thread {
   final MainActivity activity;

   public BonusFetchThread(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      ApiClient apiClient = this.activity.app.apiClient;
      // Nothing is fetched when there is no server address.
      if(!"".equals(apiClient.app.REM_MAINSERVER)) {
         StringBuilder url = new StringBuilder("http://");
         myApp app = apiClient.app;
         String serverAddress = apiClient.app.REM_MAINSERVER;
         String response = app.apiClient.get(url.append(serverAddress).append("/clientService/getBonusDvig.php").toString());
         // "connectionerror", "error" and "norecord" are dropped. Any other response is handed to
         // BonusUpdateRunnable.
         if(!response.equals("connectionerror") && !response.equals("error") && !response.equals("norecord")) {
            // The update is applied through mainActivity.uiHandler, not on this thread.
            apiClient.app.mainActivity.uiHandler.post(new BonusUpdateRunnable(apiClient, response));
         }
      }

   }
}
