/*
 * On a tap in HistoryActivity, the map at that position in the history list is passed, with the
 * activity context, to applyMapResult.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import telsanix.activity.HistoryActivity;

public final class HistoryItemClickListener
  implements AdapterView.OnItemClickListener
{
  final HistoryActivity activity;

  public HistoryItemClickListener(HistoryActivity historyActivity)
  {
    activity = historyActivity;
  }



  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // position indexes getHistoryList directly, so that list and the shown rows must stay in the
    // same order.
    activity.app.applyMapResult((HashMap)HistoryActivity.getHistoryList(activity).get(position), HistoryActivity.context);
  }
}
