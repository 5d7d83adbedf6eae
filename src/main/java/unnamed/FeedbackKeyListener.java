/*
 * Key listener for a FeedbackActivity dialog. The back key cancels the dialog, and true stops the
 * key from reaching the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import telsanix.activity.FeedbackActivity;

public final class FeedbackKeyListener
  implements DialogInterface.OnKeyListener
{
  final FeedbackActivity activity;

  public FeedbackKeyListener(FeedbackActivity feedbackActivity)
  {
    activity = feedbackActivity;
  }

  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    boolean handled;
    // Only the back key is consumed, and the rest pass through.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      // cancel, not dismiss, so the dialog's cancel listener is notified as well.
      dialog.cancel();
      handled = true;
    }
    else
      handled = false;
    return handled;
  }
}
