/*
 * Handles a pick in a list dialog. The chosen label becomes podezd_from, the whole origin address
 * is formatted into adresSummary and written to history, then lunchActivity opens and DomActivity
 * finishes.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import telsanix.activity.DomActivity;
import telsanix.activity.lunchActivity;
import telsanix.grand.myApp;

public final class DomCitySelectListener
  implements DialogInterface.OnClickListener
{
  final DomActivity activity;
  /**
   * Labels shown by the dialog. which indexes this array, so it must be in the same order as the
   * dialog's items.
   */
  private final String[] items;

  public DomCitySelectListener(DomActivity domActivity, String[] itemArray)
  {
    activity = domActivity;
    items = itemArray;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    activity.app.podezd_from = items[which];
    // This must run before insertHistory, which receives adresSummary as the stored summary.
    activity.app.adresSummary = myApp.formatAddress(activity.app.name_from, activity.app.dom_from, activity.app.korpus_from, activity.app.stroenie_from, activity.app.podezd_from);
    activity.app.insertHistory(activity.app.name_from, activity.app.dom_from, activity.app.region_from, activity.app.name_city_from, activity.app.podezd_from, activity.app.pod_comment_from, activity.app.adresSummary, activity.app.aktif_adres, activity.app.name_orgFrom);
    dialog.dismiss();
    Intent intent = new Intent(DomActivity.context, lunchActivity.class);
    DomActivity.context.startActivity(intent);
    activity.finish();
  }
}
