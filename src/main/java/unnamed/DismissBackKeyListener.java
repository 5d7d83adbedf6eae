/*
 * Key listener for a dialog in the main activity that closes the dialog on Back and reports that
 * key as handled.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import telsanix.activity.MainActivity;

public final class DismissBackKeyListener implements DialogInterface.OnKeyListener {
   final MainActivity activity;

   public DismissBackKeyListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      // The event action is not checked, so both the down and the up event of Back take the
      // dismiss path.
      boolean val = false;
      // Back closes the dialog and consumes the key. Other keys return false.
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         dialog.dismiss();
         val = true;
      }

      return val;
   }
}
