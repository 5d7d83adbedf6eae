package unnamed;

/**
 * Applies a getBonusDvig.php reply "balance;step" on the UI thread: balance to app.bonusTotal,
 * step to app.bonusStep, then redraws the bonus text of the main screen.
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
            apiClient.app.bonusTotal = Double.parseDouble(parts[0].trim());
            if (parts.length > 1) apiClient.app.bonusStep = Double.parseDouble(parts[1].trim());
            if (apiClient.app.mainActivity != null) apiClient.app.mainActivity.refreshBonusText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
