package unnamed;

import android.app.Activity;

import telsanix.activity.HistoryActivity;

/**
 * Posted on the UI thread once the server removed an address from the history: the address
 * history screen, if open, is rebuilt so its list is read again.
 */
public final class HistoryDeletedTask implements Runnable {
    final ApiClient apiClient;

    public HistoryDeletedTask(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public final void run() {
        Activity activity = HistoryActivity.context;
        if (activity != null && !activity.isFinishing()) activity.recreate();
    }
}
