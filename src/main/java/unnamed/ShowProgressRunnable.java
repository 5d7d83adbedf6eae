/*
 * Creates the progress dialog on the UI thread and stores it in the thread's progressDialog field,
 * where the result runnables later find and dismiss it.
 */
package unnamed;

import telsanix.grand.R;

final class ShowProgressRunnable implements Runnable {
  ShowProgressRunnable(OrderSendThread task) {
	this.task = task;
}
final OrderSendThread task;
public final void run()
  {
    String dialog_title = task.activity.getResources().getString(R.string.create_order);
    task.progressDialog = task.app.apiClient.showProgress(dialog_title, task.activity);
  }
}
