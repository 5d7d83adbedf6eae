package unnamed;

import android.util.Log;

import telsanix.grand.R;

/**
 * The server created the order (reply "id;text"): close the progress dialog, show the server's
 * text, reload the active orders and put the text into the status bar notification.
 */
final class OrderCreatedRunnable implements Runnable {
  OrderCreatedRunnable(OrderSendThread task, String text) {
	this.task = task;
	this.text = text;
}
final OrderSendThread task;
final String text;
public final void run()
  {
    try
    {
      if (task.progressDialog != null) task.progressDialog.dismiss();
      String title = task.activity.getResources().getString(R.string.main2_order_created);
      task.app.apiClient.showMessage(title, text, task.activity);

      // The new order joins the active orders, so the next order press asks first.
      if (task.app.orderState == null) task.app.orderState = new OrderState(task.app, false);
      task.app.orderState.refresh();

      task.app.showNotification(text);
    }
    catch (Exception e) {
      Log.e("toast", " " + e.getMessage());
    }
  }
}
