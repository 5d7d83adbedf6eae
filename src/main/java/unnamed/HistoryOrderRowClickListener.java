package unnamed;

import android.view.View;

import telsanix.activity.HistoryOrderActivity;

/**
 * Toggles the selection of one order row and shows or hides the action panel to match.
 */
final class HistoryOrderRowClickListener
  implements View.OnClickListener
{
  final HistoryOrderAdapter owner;
  private final View itemView;
  private final int size;
  private final int position;

  HistoryOrderRowClickListener(HistoryOrderAdapter adapter, final int pos, final View view, final int sz)
  {
		owner = adapter;
		itemView = view;
		size = sz;
		position = pos;
	}

	/**
	 * The position is stored before the checked state is toggled. The listeners that clear the
	 * selection read it.
	 */
	public final void onClick(View view)
	{
		try {
			owner.activity.listView.getCheckedItemPosition();
	      HistoryOrderActivity.setSelectedPosition(owner.activity, position);
	      int top;
	      // itemView is the recycled view from getView time and may be null. In that case the
	      // offset is -1.
	      if (itemView == null)
	    	  top = -1;
	      else
	    	  top = itemView.getTop();
	      owner.activity.selectedTop = top;
	      System.out.println("size="+String.valueOf(size)+" position="+String.valueOf(position));
	      // A second tap on a checked row unchecks it and hides the panel.
	      // Otherwise the row is checked and scrolled back to its former offset, so it does
	      // not jump.
	      if (owner.activity.listView.isItemChecked(position)) {
	        owner.activity.selectionPanel.setVisibility(View.GONE);
	        owner.activity.listView.setItemChecked(position, false);
	      } else {
	    	owner.activity.listView.setItemChecked(position, true);
	        owner.activity.selectionPanel.setVisibility(View.VISIBLE);
	        owner.activity.listView.requestFocusFromTouch();
	        owner.activity.listView.setSelectionFromTop(position, top);
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	}
}
