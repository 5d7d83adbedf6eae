package unnamed;

import android.content.DialogInterface;

/**
 * "No" of the warning shown before the first order: the dialog just closes.
 */
public final class ConfirmNoClickListener implements DialogInterface.OnClickListener {
    final ApiClient apiClient;

    public ConfirmNoClickListener(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
