package unnamed;

import android.view.MotionEvent;
import android.view.View;

import telsanix.activity.HistoryOrderActivity;

/**
 * Clears the selected order when a touch on the list ends.
 */
public final class HistoryOrderTouchListener
  implements View.OnTouchListener
{
  final HistoryOrderActivity activity;

  public HistoryOrderTouchListener(HistoryOrderActivity historyOrderActivity)
  {
    activity = historyOrderActivity;
  }

  public final boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
    // On up or cancel, the row is unchecked before the stored position is reset to
    // -1, which keeps the old index usable.
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      activity.listView.setItemChecked(HistoryOrderActivity.getSelectedPosition(activity), false);
      HistoryOrderActivity.setSelectedPosition(activity, -1);
      activity.selectionPanel.setVisibility(View.GONE);
      break;
    default:
      break;
    }
    // Returning false leaves the touch unconsumed, so the list still scrolls and clicks normally.
    return false;
  }
}
