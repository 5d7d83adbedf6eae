/*
 * Item-click handler for the order list that opens MapInfoOrderActivityOSM with the clicked
 * order's column 0 from app.orderRows as indexOrder.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import telsanix.activity.ListOrderActivity;
import telsanix.activity.MapInfoOrderActivityOSM;

public final class OrderItemClickListener implements AdapterView.OnItemClickListener {
   final ListOrderActivity activity;

   public OrderItemClickListener(ListOrderActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      Intent intent = new Intent(ListOrderActivity.instance, MapInfoOrderActivityOSM.class);
      // The row is picked by id. With a SimpleAdapter the id equals the position. There is no try
      // here, so a bad index throws out of the callback.
      intent.putExtra("indexOrder", this.activity.app.orderRows[(int)id][0]);
      ListOrderActivity.instance.startActivity(intent);
   }
}
