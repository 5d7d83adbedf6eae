package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import telsanix.activity.DomActivity;
import telsanix.activity.lunchActivity;
import telsanix.grand.myApp;

/**
 * Handles the pick of an entrance for the origin from a dialog list.
 */
public final class DomCitySelectListener
  implements DialogInterface.OnClickListener
{
  final DomActivity activity;
  private final String[] items;

  public DomCitySelectListener(DomActivity domActivity, String[] itemArray)
  {
    activity = domActivity;
    items = itemArray;
  }

  /**
   * which must index items. The full address is formatted before insertHistory, which stores it.
   * The dialog is dismissed before this activity finishes.
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.app.fromPodezd = items[which];
    activity.app.fromFullAddress = myApp.formatAddress(activity.app.fromStreet, activity.app.fromDom, activity.app.fromKorpus, activity.app.fromStroenie, activity.app.fromPodezd);
    activity.app.insertHistory(activity.app.fromStreet, activity.app.fromDom, activity.app.fromRegion, activity.app.fromCity, activity.app.fromPodezd, activity.app.fromComment, activity.app.fromFullAddress, activity.app.fromSummary, activity.app.fromOrgId);
    dialog.dismiss();
    Intent intent = new Intent(DomActivity.context, lunchActivity.class);
    DomActivity.context.startActivity(intent);
    activity.finish();
  }
}
