/*
 * Dialog click handler for the order list that does nothing. When it is used on an AlertDialog
 * button, the dialog still closes by itself.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.ListOrderActivity;

public final class IgnoreActivityDialogListener implements DialogInterface.OnClickListener {
   final ListOrderActivity activity;

   public IgnoreActivityDialogListener(ListOrderActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
