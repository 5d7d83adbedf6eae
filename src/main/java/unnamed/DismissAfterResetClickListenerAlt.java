/*
 * Click handler that resets the surcharge through MainActivity.resetSurcharge and then closes the
 * activity's current dialog.
 */
package unnamed;

import android.view.View;

import telsanix.activity.MainActivity;

public final class DismissAfterResetClickListenerAlt implements View.OnClickListener {
   final MainActivity activity;

   public DismissAfterResetClickListenerAlt(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      MainActivity.resetSurcharge(this.activity);
      // activity.dialog must be set when this is clicked.
      this.activity.dialog.dismiss();
   }
}
