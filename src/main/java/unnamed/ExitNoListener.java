package unnamed;

import android.content.DialogInterface;

import telsanix.activity.MainActivity;

/**
 * "No" of the exit dialog: the dialog closes itself and the app stays open.
 */
public final class ExitNoListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   public ExitNoListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
