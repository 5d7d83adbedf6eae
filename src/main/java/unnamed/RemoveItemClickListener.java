/*
 * Click handler that removes one entry row from the itemlist container, clears its slot in
 * app.str_to_name and then rechecks the order.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import telsanix.activity.MainActivity;
import telsanix.grand.R;

public final class RemoveItemClickListener implements View.OnClickListener {
   final MainActivity activity;
   private final LinearLayout layout;

   public RemoveItemClickListener(MainActivity activity, LinearLayout layout) {
      this.activity = activity;
      this.layout = layout;
   }

   @Override
   public final void onClick(View view) {
      this.layout.setVisibility(View.GONE);
      int id = this.layout.getId();
      // The layout's view id doubles as its index into str_to_name.
      this.activity.app.str_to_name[id] = "";
      ((LinearLayout)this.activity.findViewById(R.id.itemlist)).removeView(this.layout);
      // When getCountAdd returns 2 and the next slot is both empty and without a view, a row for
      // id + 1 is added. Example: removing row 3 adds row 4. str_to_name must have a slot at id +
      // 1.
      if(this.activity.app.getCountAdd() == 2 && this.activity.app.str_to_name[id + 1].equals("") && this.activity.findViewById(id + 1) == null) {
         MainActivity.addItem(this.activity, id + 1);
      }

      this.activity.checkOrderState();
   }
}
