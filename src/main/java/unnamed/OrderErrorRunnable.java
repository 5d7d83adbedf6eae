/*
 * Handles a reply containing "error" after closing any progress dialog. A user-started send gets a
 * modal dialog with the not_order_create message. A background send only writes the error title
 * into the main screen's status. Exceptions are logged.
 */
package unnamed;

import android.util.Log;

import telsanix.grand.R;

final class OrderErrorRunnable implements Runnable {
  OrderErrorRunnable(OrderSendThread task) {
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
        String mes = task.activity.getResources().getString(R.string.not_order_create);
        task.app.apiClient.showMessage(title, mes, task.activity);
      }
      else
      {
        String result_err = task.activity.getResources().getString(R.string.error);
        task.app.mainActivity.showStatus(result_err);
      }
    }
    catch (Exception e) {
      Log.e("toast", " " + e.getMessage());
    }
  }
}
