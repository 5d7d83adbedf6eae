/*
 * Thread that calls ApiClient.stopSession once, off the thread that starts it.
 */
package unnamed;

import telsanix.activity.MainActivity;

public final class SessionStopThread extends Thread {
   final MainActivity activity;

   public SessionStopThread(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.app.apiClient.stopSession();
   }
}
