/*
 * Click handler for an order row that opens MapInfoOrderActivityOSM for that row's order, passing
 * column 0 of app.orderRows as the indexOrder extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import telsanix.activity.ListOrderActivity;
import telsanix.activity.MapInfoOrderActivityOSM;

final class OpenOrderMapListener implements View.OnClickListener {
    final OrderListAdapter adapter;
    private final int position;

    OpenOrderMapListener(OrderListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The intent and the start both go through the static ListOrderActivity.instance. A bad
        // position is caught and printed.
        try {
            Intent intent = new Intent(ListOrderActivity.instance, MapInfoOrderActivityOSM.class);
            intent.putExtra("indexOrder", adapter.activity.app.orderRows[position][0]);
            ListOrderActivity.instance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
