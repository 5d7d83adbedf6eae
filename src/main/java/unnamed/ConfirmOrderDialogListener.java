/*
 * Positive-button handler of the order confirmation dialog. It marks an action pending and sends
 * the order through MainActivity.sendOrder(true).
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.MainActivity;
import telsanix.grand.myApp;

public final class ConfirmOrderDialogListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   public ConfirmOrderDialogListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.app.actionPending = true;
      // With no main server address, a fresh OrderState replaces app.orderState before the order
      // is sent.
      if(this.activity.app.REM_MAINSERVER.equals("")) {
         myApp app = this.activity.app;
         app.orderState = new OrderState(app, false);
      }

      this.activity.sendOrder(true);
   }
}
