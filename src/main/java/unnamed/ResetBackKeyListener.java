package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import telsanix.activity.MainActivity;

public final class ResetBackKeyListener implements DialogInterface.OnKeyListener {
   final MainActivity activity;

   public ResetBackKeyListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      boolean val = false;
      // Back resets the surcharge, closes the dialog and consumes the
      // key. Other keys pass through.
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         MainActivity.resetSurcharge(this.activity);
         dialog.dismiss();
         val = true;
      }

      return val;
   }
}
