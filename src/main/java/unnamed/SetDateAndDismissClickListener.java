/*
 * Click handler that reads the surcharge through MainActivity.getSurcharge, stores it in
 * app.surcharge, shows it and closes the dialog.
 */
package unnamed;

import android.view.View;

import telsanix.activity.MainActivity;

public final class SetDateAndDismissClickListener implements View.OnClickListener {
   final MainActivity activity;

   public SetDateAndDismissClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int surcharge = MainActivity.getSurcharge(this.activity);
      this.activity.app.surcharge = surcharge;
      this.activity.setNakrutkaValue(surcharge);
      this.activity.dialog.dismiss();
      // This runs after the dialog closes, so it sees the new app.surcharge.
      this.activity.checkOrderState();
   }
}
