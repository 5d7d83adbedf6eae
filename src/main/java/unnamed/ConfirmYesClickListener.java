package unnamed;

import android.content.DialogInterface;

/**
 * "Yes" of the warning shown before the first order: remembers that it was accepted and sends the
 * order again.
 */
public final class ConfirmYesClickListener implements DialogInterface.OnClickListener {
    final ApiClient apiClient;

    public ConfirmYesClickListener(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public final void onClick(DialogInterface dialog, int which) {
        apiClient.app.lunchScreen.setSetting("najimalok", "najimalok");
        new OrderSendThread(apiClient.app, true);
    }
}
