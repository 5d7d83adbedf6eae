/*
 * Closes the send task's spinner and reports that no order was created: as an error dialog when
 * the user started the send, otherwise in the main screen's status line.
 */
package unnamed;

import android.util.Log;

import telsanix.grand.R;

/**
 * The order reply held no parts: reported like a reply without an order id.
 */
final class EmptyResponseRunnable implements Runnable {
  EmptyResponseRunnable(OrderSendThread task) {
	this.task = task;
}
final OrderSendThread task;
public final void run()
  {
    try
    {
      if (task.progressDialog != null) task.progressDialog.dismiss();
      String mes = task.activity.getResources().getString(R.string.order_not_create);
      if (task.userInitiated)
      {
        String title = task.activity.getResources().getString(R.string.error);
        task.app.apiClient.showMessage(title, mes, task.activity);
      }
      else
      {
        task.app.mainActivity.showStatus(mes);
      }
    }
    catch (Exception e) {
      Log.e("toast", " " + e.getMessage());
    }
  }
}
