/*
 * Click handler that only closes the activity's current dialog. activity.dialog must be set when
 * this is clicked.
 */
package unnamed;

import android.view.View;

import telsanix.activity.MainActivity;

public final class DismissClickListener implements View.OnClickListener {
   final MainActivity activity;

   public DismissClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.dialog.dismiss();
   }
}
