/*
 * Click handler for a row's driver button that dials the number fixed at construction with
 * ACTION_CALL, and does nothing when the number is empty.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class CallPhoneListener implements View.OnClickListener {
    final OrderListAdapter adapter;
    private final String phone;

    CallPhoneListener(OrderListAdapter adapter, String phone) {
        this.adapter = adapter;
        this.phone = phone;
    }

    @Override
    public final void onClick(View view) {
        // The adapter creates this listener only for a non-null, non-blank number.
        if(!phone.equals("")) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            adapter.activity.startActivity(intent);
        }

    }
}
