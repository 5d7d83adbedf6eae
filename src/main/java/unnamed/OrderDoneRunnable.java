/*
 * Posted at the end of OrderSendThread.run only when its failed flag is set. It closes the
 * progress dialog and lets the API client show its connection error, logging any exception.
 */
package unnamed;

import android.util.Log;

final class OrderDoneRunnable implements Runnable {
  OrderDoneRunnable(OrderSendThread task) {
	this.task = task;
}
final OrderSendThread task;
public final void run()
  {
    try
    {
      if (task.progressDialog != null) task.progressDialog.dismiss();
      task.app.apiClient.showConnectionError(task.activity);
    }
    catch (Exception e) {
      Log.e("toast", " " + e.getMessage());
    }
  }
}
