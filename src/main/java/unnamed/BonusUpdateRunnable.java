package unnamed;

/**
 * Applies a getBonusDvig.php reply "balance;step" on the UI thread: balance to app.route_run,
 * step to app.route_cost, then redraws the bonus text of the main screen.
 */
public final class BonusUpdateRunnable implements Runnable {
    final ApiClient apiClient;
    private final String reply;

    public BonusUpdateRunnable(ApiClient apiClient, String reply) {
        this.apiClient = apiClient;
        this.reply = reply;
    }

    public final void run() {
        try {
            String[] parts = reply.trim().split(";");
            apiClient.app.route_run = Double.parseDouble(parts[0].trim());
            if (parts.length > 1) apiClient.app.route_cost = Double.parseDouble(parts[1].trim());
            if (apiClient.app.mainActivity != null) apiClient.app.mainActivity.refreshBonusText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
