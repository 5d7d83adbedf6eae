/*
 * Dialog click handler with an empty body. On an AlertDialog button, the click still closes the
 * dialog on its own.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.MainActivity;

public final class IgnoreNumberDialogListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   public IgnoreNumberDialogListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
