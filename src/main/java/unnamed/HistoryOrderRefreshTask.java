/*
 * Runnable that reloads the order history through the api client, on whichever thread runs it.
 */
package unnamed;

import telsanix.activity.HistoryOrderActivity;

public final class HistoryOrderRefreshTask
  implements Runnable
{
  final HistoryOrderActivity activity;

  public HistoryOrderRefreshTask(HistoryOrderActivity historyOrderActivity)
  {
    activity = historyOrderActivity;
  }

  public final void run() {
    activity.app.apiClient.loadOrderHistory();
  }
}
