/*
 * On the Back key, asks the app object to exit using the launch activity instance, then dismisses
 * the activity's dialog and consumes the key. Every other key passes through with false.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import telsanix.activity.lunchActivity;

public final class BackDismissListener implements DialogInterface.OnKeyListener {
 
  public BackDismissListener(lunchActivity activity) {
		this.activity = activity;
	}
  final lunchActivity activity;
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    boolean result = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      lunchActivity.getApp(this.activity).exitApp(lunchActivity.instance);
      lunchActivity.getDialog(this.activity).dismiss();
      result = true;
    }
    return result;
  }
}
