package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import telsanix.activity.MainActivity;

/**
 * Back key of the fixed-price dialog (fix_dialog); twin of ResetBackKeyListener.
 */
public final class NakrutkaKeyListener implements DialogInterface.OnKeyListener {
   final MainActivity activity;

   public NakrutkaKeyListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      boolean val = false;
      // Key code 4 is KEYCODE_BACK. Back resets the surcharge, closes the dialog and consumes the
      // key. Other keys pass through.
      if(keyCode == 4) {
         MainActivity target = this.activity;
         MainActivity.resetSurcharge(target);
         dialog.dismiss();
         val = true;
      }

      return val;
   }
}
