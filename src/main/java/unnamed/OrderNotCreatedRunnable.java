/*
 * Posted when a reply has the "id;text" form but a blank id. After closing any progress dialog, it
 * shows order_not_create either as the body of a modal error dialog or as the main screen's
 * status, depending on userInitiated.
 */
package unnamed;

import android.util.Log;

import telsanix.grand.R;

final class OrderNotCreatedRunnable implements Runnable {
  OrderNotCreatedRunnable(OrderSendThread task) {
	this.task = task;
}
final OrderSendThread task;
public final void run()
  {
    try
    {
      if (task.progressDialog != null) task.progressDialog.dismiss();
      if (task.userInitiated)
      {
        String title = task.activity.getResources().getString(R.string.error);
        String mes = task.activity.getResources().getString(R.string.order_not_create);
        task.app.apiClient.showMessage(title, mes, task.activity);
      }
      else
      {
        String result_err = task.activity.getResources().getString(R.string.order_not_create);
        task.app.mainActivity.showStatus(result_err);
      }
    }
    catch (Exception e) {
      Log.e("toast", " " + e.getMessage());
    }
  }
}
