/*
 * Dialog button listener for HistoryOrderActivity whose click does nothing beyond the dialog's own
 * dismissal.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.HistoryOrderActivity;

public final class HistoryOrderCancelListener
  implements DialogInterface.OnClickListener
{
  final HistoryOrderActivity activity;

  public HistoryOrderCancelListener(HistoryOrderActivity historyOrderActivity)
  {
    activity = historyOrderActivity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
