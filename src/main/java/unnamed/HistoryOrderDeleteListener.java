package unnamed;

import android.content.DialogInterface;

import telsanix.activity.HistoryOrderActivity;

/**
 * Confirms deletion of the selected order.
 */
public final class HistoryOrderDeleteListener
  implements DialogInterface.OnClickListener
{
  final HistoryOrderActivity activity;

  public HistoryOrderDeleteListener(HistoryOrderActivity historyOrderActivity)
  {
    activity = historyOrderActivity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // Column 0 of the selected row in historyRows is sent as the order id. The selected position
    // must be valid, because -1 throws.
    activity.deleteOrder(activity.app.historyRows[HistoryOrderActivity.getSelectedPosition(activity)][0]); 
  }
}
