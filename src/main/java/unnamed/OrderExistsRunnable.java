/*
 * Handles a reply containing "orderExist" after closing any progress dialog. A user-started send
 * gets a modal attention dialog with the mes_not_bolee5_orders text. A background send writes the
 * bolee5_orders text into the main screen's status. Exceptions are logged.
 */
package unnamed;

import android.util.Log;

import telsanix.grand.R;

final class OrderExistsRunnable implements Runnable {
  OrderExistsRunnable(OrderSendThread task) {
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
        String title = task.activity.getResources().getString(R.string.attention);
        String mes = task.activity.getResources().getString(R.string.mes_not_bolee5_orders);
        task.app.apiClient.showMessage(title, mes, task.activity);

      }
      else
      {
        String result_ok = task.activity.getResources().getString(R.string.bolee5_orders);
        task.app.mainActivity.showStatus(result_ok);
      }
    }
    catch (Exception e) {
      Log.e("toast", " " + e.getMessage());
    }
  }
}
