package unnamed;

import telsanix.activity.HistoryActivity;

/**
 * Posted on the UI thread once the server removed an address from the history: the address
 * history screen, if open, drops the entry from the local table and reloads its list
 * (HistoryActivity.refreshList).
 */
public final class HistoryDeletedTask implements Runnable {
    final ApiClient apiClient;

    public HistoryDeletedTask(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public final void run() {
        HistoryActivity activity = HistoryActivity.instance;
        if (activity != null && !activity.isFinishing()) activity.refreshList();
    }
}
