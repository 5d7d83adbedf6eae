/*
 * Timer task that calls requestLocation(false) on the API client while the app's zakaz_text flag
 * is false. Exceptions are printed, so they do not escape run and end the Timer's thread.
 */
package unnamed;

import java.util.TimerTask;

import telsanix.activity.lunchActivity;

public final class PeriodicTask extends TimerTask {
  public PeriodicTask(lunchActivity activity) {
		this.activity = activity;
	}
  final lunchActivity activity;
  public final void run()
  {
    try
    {
      if (!lunchActivity.getApp(this.activity).zakaz_text) {
        lunchActivity.getApp(this.activity).apiClient.requestLocation(false);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
