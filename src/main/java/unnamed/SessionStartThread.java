/*
 * Thread that calls ApiClient.startSession once, off the thread that starts it.
 */
package unnamed;

import telsanix.activity.MainActivity;

public final class SessionStartThread extends Thread {
   final MainActivity activity;

   public SessionStartThread(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.app.apiClient.startSession();
   }
}
