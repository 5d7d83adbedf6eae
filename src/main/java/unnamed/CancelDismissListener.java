package unnamed;

import android.content.DialogInterface;

/**
 * "No" of the cancel-order confirmation: the dialog just closes.
 */
public final class CancelDismissListener implements DialogInterface.OnClickListener {
    final ApiClient apiClient;

    public CancelDismissListener(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
