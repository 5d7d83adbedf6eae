/*
 * Click handler for an order row's dispatcher button. It dials the number stored in the phone_disp
 * setting, or shows an error dialog when that setting is empty.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import telsanix.grand.R;

final class CallDispatcherListener implements View.OnClickListener {
    final OrderListAdapter adapter;

    CallDispatcherListener(OrderListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        try {
            String phone = adapter.activity.app.lunchScreen.getSetting("phone_disp");
            if(phone.length() != 0) {
                // ACTION_CALL places the call directly instead of opening the dialer. If starting
                // it throws, for example without call permission, the catch below only prints the
                // trace.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                adapter.activity.startActivity(intent);
            } else {
                String title = adapter.activity.getResources().getString(R.string.error);
                String message = adapter.activity.getResources().getString(R.string.mes_phone_disp_not_set);
                adapter.activity.showMessageDialog(title, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
