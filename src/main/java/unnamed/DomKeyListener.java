/*
 * Key listener for a DomActivity dialog. The back key cancels the dialog and is reported as
 * handled, so the activity does not see it.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import telsanix.activity.DomActivity;

public final class DomKeyListener
  implements DialogInterface.OnKeyListener
{
  final DomActivity activity;

  public DomKeyListener(DomActivity domActivity)
  {
    activity = domActivity;
  }


  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    boolean handled;
    // Returning true consumes the back key, and any other key passes through.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      // cancel rather than dismiss, so any cancel listener set on the dialog also runs.
      dialog.cancel();
      handled = true;
    }
    else
      handled = false;
    return handled;
  }
}
