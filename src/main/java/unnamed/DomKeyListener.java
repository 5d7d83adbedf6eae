package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import telsanix.activity.DomActivity;

/**
 * Lets the dialog be closed with the back key.
 */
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
    // Key code 4 is the back key. Returning true consumes it, and any other key passes through.
    if (keyCode == 4)
    {
      dialog.cancel();
      handled = true;
    }
    else
      handled = false;
    return handled;
  }
}
