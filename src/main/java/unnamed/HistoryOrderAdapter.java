/*
 * SimpleAdapter for the order history list. For each row it shows the star image only when that
 * order's "otziv" value is non-empty, and it attaches a click listener to the row layout carrying
 * the position, the passed-in view and the count.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import telsanix.activity.HistoryOrderActivity;
import com.example.resforuptaxiall.R;

public final class HistoryOrderAdapter extends SimpleAdapter
{
  final HistoryOrderActivity activity;
  /**
   * Read by position alongside the adapter's data, so it needs an entry for every row, and each
   * "otziv" value must be non-null.
   */
  private final ArrayList history;
  private final int size;

  public HistoryOrderAdapter(HistoryOrderActivity historyOrderActivity, Context context, List data, String[] from, int[] to, ArrayList historyList, int count)
  {
    super(context, data, R.layout.historyorderitem, from, to);
    activity = historyOrderActivity;
    history = historyList;
    size = count;
  }

  public final View getView(final int position, View convertView, ViewGroup parent)
  {
    // convertView may be null for a new row, and that same value, not row, is handed to the click
    // listener.
    View row = super.getView(position, convertView, parent);
    final ImageView picStarHistoryOrder = (ImageView)row.findViewById(R.id.imageButton1);
    // Visibility is set both ways, so a recycled row never keeps a star from an earlier order.
    if (((String)((HashMap)history.get(position)).get("otziv")).equals(""))
      picStarHistoryOrder.setVisibility(View.GONE);
    else
      picStarHistoryOrder.setVisibility(View.VISIBLE);
    ((LinearLayout)row.findViewById(R.id.RelativeLayoutOrder)).setOnClickListener(new HistoryOrderRowClickListener(this, position, convertView, size));
    return row;
  }
}
