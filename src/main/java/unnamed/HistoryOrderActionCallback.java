/*
 * Action mode callback for HistoryOrderActivity. When created, it titles the mode from
 * getActionTitle and inflates the activity_main menu, and any item click hides the activity's
 * action bar.
 */
package unnamed;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import telsanix.activity.HistoryOrderActivity;
import com.example.resforuptaxiall.R;

public final class HistoryOrderActionCallback
  implements ActionMode.Callback
{
  final HistoryOrderActivity activity;

  public HistoryOrderActionCallback(HistoryOrderActivity historyOrderActivity)
  {
    activity = historyOrderActivity;
  }

  public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    activity.actionBar.hide();
    // true marks the click as handled, whichever item it was.
    return true;
  }

  public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
    mode.setTitle(HistoryOrderActivity.getActionTitle(activity));
    mode.getMenuInflater().inflate(R.menu.activity_main, menu);
    return true;
  }

  public final void onDestroyActionMode(ActionMode mode) {
  }

  public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // false tells the framework the menu was not changed.
    return false;
  }
}
