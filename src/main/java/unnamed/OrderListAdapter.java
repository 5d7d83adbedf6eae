/*
 * SimpleAdapter for the order list that binds each row from the orderitem layout and then adjusts
 * it per order. It shows only the stop rows that have data and wires the row, dispatcher and
 * cancel clicks to this package's listeners. It also shows a driver call button when a phone
 * number is present. Per-row values are read from the orders list, whose entries are maps holding
 * pointc, pointd, pointe and tel. Listeners are recreated on every getView call, so recycled rows
 * always carry the current position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import telsanix.activity.ListOrderActivity;
import telsanix.grand.R;

public final class OrderListAdapter extends SimpleAdapter {
   final ListOrderActivity activity;
   /**
    * Read by position in getView. It must line up entry for entry with the data list given to the
    * superclass.
    */
   private final ArrayList orders;

   public OrderListAdapter(ListOrderActivity activity, Context context, List data, String[] from, int[] to, ArrayList orders) {
      super(context, data, R.layout.orderitem, from, to);
      this.activity = activity;
      this.orders = orders;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      // The superclass fills the from/to columns first. Everything after that only changes
      // visibility and listeners.
      final View itemView = super.getView(position, convertView, parent);

      try {
         // The extra stop rows open only when pointc is non-empty. pointd and pointe are checked
         // only inside this branch. A recycled row starts with all three gone.
         ((LinearLayout)itemView.findViewById(R.id.LinearLayoutitem2_1)).setVisibility(View.GONE);
         ((LinearLayout)itemView.findViewById(R.id.LinearLayoutitem2_2)).setVisibility(View.GONE);
         ((LinearLayout)itemView.findViewById(R.id.LinearLayoutitem2_3)).setVisibility(View.GONE);
         // Each point key must map to a String. A missing key gives null, and the exception skips
         // the rest of this row's setup.
         if(!((String)((HashMap)this.orders.get(position)).get("pointc")).equals("")) {
            ((LinearLayout)itemView.findViewById(R.id.LinearLayoutitem2_1)).setVisibility(View.VISIBLE);
            if(!((String)((HashMap)this.orders.get(position)).get("pointd")).equals("")) {
               ((LinearLayout)itemView.findViewById(R.id.LinearLayoutitem2_2)).setVisibility(View.VISIBLE);
            }

            if(!((String)((HashMap)this.orders.get(position)).get("pointe")).equals("")) {
               ((LinearLayout)itemView.findViewById(R.id.LinearLayoutitem2_3)).setVisibility(View.VISIBLE);
            }
         }

         RelativeLayout relativeLayout = (RelativeLayout)itemView.findViewById(R.id.RelativeLayoutOrder);
         // Each call captures this row's position, so a reused convertView never keeps an old one.
         relativeLayout.setOnClickListener(new OpenOrderMapListener(this, position));
         ((LinearLayout)itemView.findViewById(R.id.callDisp)).setOnClickListener(new CallDispatcherListener(this));
         ((LinearLayout)itemView.findViewById(R.id.cancelOrder)).setOnClickListener(new CancelOrderListener(this, position));
         relativeLayout.setOnCreateContextMenuListener(new EmptyContextMenuListener(this));
         Button button = (Button)itemView.findViewById(R.id.buttonTelVodit);
         // The button may be missing from the layout. A null or blank tel hides the whole
         // buttonLayout.
         if(button != null) {
            String tel = (String)((HashMap)this.orders.get(position)).get("tel");
            if(tel != null && tel.trim().length() != 0) {
               String label = this.activity.getResources().getString(R.string.command_phone_driver);
               // The label resource is joined directly to the number, with no separator added.
               button.setText(label + tel);
               button.setOnClickListener(new CallPhoneListener(this, tel));
               ((LinearLayout)itemView.findViewById(R.id.buttonLayout)).setVisibility(View.VISIBLE);
            } else {
               ((LinearLayout)itemView.findViewById(R.id.buttonLayout)).setVisibility(View.GONE);
            }
         }
      } catch (Exception e) {
         // The exception is only printed. The row is still returned with whatever setup had
         // finished.
         e.printStackTrace();
      }

      return itemView;
   }
}
