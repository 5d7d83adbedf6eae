package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Yes" of the cancel-order confirmation: cancels the order on a worker thread (cancelOrder.php),
 * then reloads the active orders; the order's map, when given, is closed once the server agreed.
 */
public final class CancelConfirmListener implements DialogInterface.OnClickListener {
    final ApiClient apiClient;
    private final int orderId;
    private final Activity map;

    public CancelConfirmListener(ApiClient apiClient, int orderId) {
        this(apiClient, orderId, null);
    }

    public CancelConfirmListener(ApiClient apiClient, int orderId, Activity map) {
        this.apiClient = apiClient;
        this.orderId = orderId;
        this.map = map;
    }

    public final void onClick(DialogInterface dialog, int which) {
        apiClient.cancelInBackground(orderId, "", map, map != null);
    }
}
