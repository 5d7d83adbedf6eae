package unnamed;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import telsanix.activity.HistoryActivity;

/**
 * Asks the server to delete one address from the history. It makes a network call, so it must not
 * run on the UI thread.
 */
public final class HistoryDeleteTask
  implements Runnable
{
  final HistoryActivity activity;
  private final String addressId;
  private final String orgId;

  public HistoryDeleteTask(HistoryActivity historyActivity, String adressIdValue, String orgIdValue)
  {
    activity = historyActivity;
    addressId = adressIdValue;
    orgId = orgIdValue;
  }

  /**
   * An empty REM_MAINSERVER skips the request entirely. Only the exact reply "ok" posts
   * HistoryDeletedTask to the lunchScreen handler. Failures are printed and otherwise ignored.
   */
  public final void run() {
    ApiClient helper = activity.app.apiClient;
    try {
      if (helper.app.REM_MAINSERVER.length() > 0) {
        // asks the server to remove the address from the history
        ArrayList list = new ArrayList();
        // The one-argument URLEncoder.encode uses the platform default charset.
        list.add(new BasicNameValuePair("id_adress", URLEncoder.encode(addressId)));
        list.add(new BasicNameValuePair("id_org", URLEncoder.encode(orgId)));
        if (helper.postRequest("http://" + helper.app.REM_MAINSERVER + "/clientService/delAdressHistory.php", list).equals("ok"))
          helper.app.lunchScreen.handler.post(new HistoryDeletedTask(helper));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
