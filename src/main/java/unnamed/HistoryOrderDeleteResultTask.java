package unnamed;

import android.view.View;

import telsanix.activity.HistoryOrderActivity;

/**
 * Applies the server reply to a delete request: an error message, or removal of the row.
 */
final class HistoryOrderDeleteResultTask
  implements Runnable
{
  final HistoryOrderDeleteTask parent;
  private final String result;

  HistoryOrderDeleteResultTask(HistoryOrderDeleteTask parent, String resultValue)
  {
	 this.parent = parent;
    result = resultValue;
  }

  public final void run()
  {
    // Any reply other than these three is ignored.
    if (result.equals("connectionerror"))
    	parent.activity.app.locationHelper.showConnectionError(HistoryOrderActivity.context);
    else if (result.equals("error"))
    	parent.activity.app.locationHelper.showError(HistoryOrderActivity.context);
    else if (result.equals("ok"))
    {
      // keep every order except the deleted one
      String[][] remaining = new String[-1 + parent.activity.app.historyRows.length][];
      // Copies every row except the selected one, in order. For example, with 4 rows and row 1
      // selected, rows 0, 2 and 3 remain. The selected position must be a valid index. At -1 all
      // rows go into an array one shorter and the copy overruns. An empty table throws at array
      // creation.
      int i = 0;
      for (int j = 0; ; j++)
      {
        if (j >= parent.activity.app.historyRows.length)
        {
          parent.activity.listView.requestFocusFromTouch();
          // The row is unchecked with the old position before it is reset to -1. The list is
          // updated only after the table has been replaced.
          parent.activity.listView.setItemChecked(HistoryOrderActivity.getSelectedPosition(parent.activity), false);
          HistoryOrderActivity.setSelectedPosition(parent.activity, -1);
          parent.activity.selectionPanel.setVisibility(View.GONE);
          parent.activity.app.historyRows = remaining;
          parent.activity.updateList();
          break;
        }
        if (j == HistoryOrderActivity.getSelectedPosition(parent.activity))
          continue;
        remaining[i] = parent.activity.app.historyRows[j];
        i++;
      }
    }
  }
}
