package unnamed;

import android.view.View;

import java.util.Arrays;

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
    	parent.activity.app.apiClient.showConnectionError(HistoryOrderActivity.context);
    else if (result.equals("error"))
    	parent.activity.app.apiClient.showError(HistoryOrderActivity.context);
    else if (result.equals("ok"))
    {
      // keep every order except the deleted one
      String[][] remaining = new String[parent.activity.app.historyRows.length][];
      // Copies every row except the one with the deleted order's id (column 0), in order. For
      // example, with 4 rows and that id in row 1, rows 0, 2 and 3 remain. The selection may have
      // moved or been cleared while the request ran, so it is not used here.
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
          parent.activity.app.historyRows = Arrays.copyOf(remaining, i);
          parent.activity.updateList();
          break;
        }
        if (parent.activity.app.historyRows[j][0].equals(parent.id))
          continue;
        remaining[i] = parent.activity.app.historyRows[j];
        i++;
      }
    }
  }
}
