/*
 * Cancel button of an order row. It marks an action pending and then opens one of two dialogs. If
 * the order_cancel_reason setting holds a ';'-separated list, ApiClient shows a reason picker.
 * Otherwise a yes/no confirm dialog is built, wired to CancelConfirmListener and
 * CancelDismissListener. In both cases the order id is column 0 of app.orderRows at this row's
 * position, and any exception is printed and ends the click.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import telsanix.activity.ListOrderActivity;
import telsanix.grand.R;

final class CancelOrderListener implements View.OnClickListener {
    final OrderListAdapter adapter;
    private final int position;

    CancelOrderListener(OrderListAdapter adapter1, int position) {
        adapter = adapter1;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        String title;

        try {
            // Set before either dialog opens. This listener never clears it.
            adapter.activity.app.actionPending = true;
            String reasons = adapter.activity.app.lunchScreen.getSetting("order_cancel_reason");
            // A setting without ';', even a single reason, falls through to the plain confirm
            // dialog. Example: "a;b" splits into two reasons, and "a;" splits into just one.
            if(!reasons.equals("") && reasons.contains(";")) {
                title = adapter.activity.getResources().getString(R.string.select_cancel_order_reasson);
                final String[] reasonList = reasons.split(";");
                final ApiClient apiClient = adapter.activity.app.apiClient;
                ListOrderActivity listActivity = ListOrderActivity.instance;
                // position must be a valid row of orderRows. Otherwise the exception is caught
                // below and no dialog appears.
                String orderId = adapter.activity.app.orderRows[position][0];
                apiClient.showCancelReasonDialog(title, listActivity, reasonList, Integer.parseInt(orderId), false);
            } else {
                title = adapter.activity.getResources().getString(R.string.dialog_cancel_order);
                String message = adapter.activity.getResources().getString(R.string.mes_cancel_order);
                ApiClient apiClient = adapter.activity.app.apiClient;
                ListOrderActivity listActivity = ListOrderActivity.instance;
                String orderId = adapter.activity.app.orderRows[position][0];
                // A non-numeric id throws NumberFormatException here, so the dialog is never
                // built.
                int orderNumber = Integer.parseInt(orderId);
                final AlertDialog.Builder builder = new AlertDialog.Builder(listActivity);
                String yes = apiClient.app.lunchScreen.getResources().getString(R.string.yes);
                String not = apiClient.app.lunchScreen.getResources().getString(R.string.not);
                // Because the dialog is not cancelable, Back and outside touches cannot close it.
                // Only the yes or no button ends it.
                builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(yes, new CancelConfirmListener(apiClient, orderNumber));
                builder.setNegativeButton(not, new CancelDismissListener(apiClient));
                builder.setInverseBackgroundForced(true);
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
