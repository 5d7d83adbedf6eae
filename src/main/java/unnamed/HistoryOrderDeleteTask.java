/*
 * Sends the delete request for one order id through the api client, then posts the returned string
 * to the activity's handler, where HistoryOrderDeleteResultTask acts on it.
 */
package unnamed;

import telsanix.activity.HistoryOrderActivity;

public final class HistoryOrderDeleteTask
  implements Runnable
{
  final HistoryOrderActivity activity;
  final String id;

  public HistoryOrderDeleteTask(HistoryOrderActivity historyOrderActivity, String orderId)
  {
    activity = historyOrderActivity;
    id = orderId;
  }

  public final void run() {
    HistoryOrderDeleteResultTask resultTask = new HistoryOrderDeleteResultTask(this, activity.app.apiClient.requestDeleteOrder(id));
    activity.handler.post(resultTask);
  }
}
