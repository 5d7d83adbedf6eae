package unnamed;

import android.content.DialogInterface;

import telsanix.activity.MainActivity;

/**
 * OK of MainActivity.showMessageDialog: nothing to do beyond the dialog closing itself.
 */
public final class AlertOkListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   public AlertOkListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
