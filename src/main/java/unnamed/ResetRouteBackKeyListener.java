package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import telsanix.activity.MainActivity;

public final class ResetRouteBackKeyListener implements DialogInterface.OnKeyListener {
   final MainActivity activity;

   public ResetRouteBackKeyListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      boolean val = false;
      // Back clears only app.bonusAmount and closes the dialog. Unlike the reset button,
      // bonusSpent and the display stay as they were.
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         this.activity.app.bonusAmount = 0.0D;
         dialog.dismiss();
         val = true;
      }

      return val;
   }
}
