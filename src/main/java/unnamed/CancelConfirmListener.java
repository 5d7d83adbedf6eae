package unnamed;

import android.content.DialogInterface;

/**
 * "Yes" of the cancel-order confirmation: cancels the order on a worker thread (cancelOrder.php),
 * then reloads the active orders.
 */
public final class CancelConfirmListener implements DialogInterface.OnClickListener {
    final ApiClient apiClient;
    private final int orderId;

    public CancelConfirmListener(ApiClient apiClient, int orderId) {
        this.apiClient = apiClient;
        this.orderId = orderId;
    }

    public final void onClick(DialogInterface dialog, int which) {
        apiClient.cancelInBackground(orderId, "", null, false);
    }
}
