package unnamed;

import android.util.Log;

import telsanix.activity.MainActivity;

/**
 * Quiet recompute answered with a price: show it in the order screen's price row and clear an
 * earlier error from the status line. Posted on MainActivity.uiHandler.
 */
final class OrderStatusRunnable implements Runnable {
  OrderStatusRunnable(OrderSendThread task, String price) {
	this.task = task;
	this.price = price;
}
final OrderSendThread task;
final String price;
public final void run()
  {
    try
    {
      MainActivity main = task.app.mainActivity;
      if (main == null) return;
      main.setSummaText(price);
      main.refreshSummaView();
      main.showStatus("");
    }
    catch (Exception e) {
      Log.e("toast", " " + e.getMessage());
    }
  }
}
