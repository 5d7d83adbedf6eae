/*
 * Dialog button listener for DomActivity whose click does nothing beyond the dialog's own
 * handling.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.DomActivity;

public final class DomCancelListener
  implements DialogInterface.OnClickListener
{
  final DomActivity activity;

  public DomCancelListener(DomActivity domActivity)
  {
    activity = domActivity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
