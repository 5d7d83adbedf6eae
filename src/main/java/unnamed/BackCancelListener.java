/*
 * Dialog key listener that cancels the dialog on the Back key and reports the key as consumed. Any
 * other key returns false, so the dialog handles it as usual.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import telsanix.activity.lunchActivity;

public final class BackCancelListener implements DialogInterface.OnKeyListener {
  public BackCancelListener(lunchActivity activity) {
		this.activity = activity;
	}

final lunchActivity activity;
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    boolean result = false;
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      dialog.cancel();
      result = true;
    }
    return result;
  }
}
