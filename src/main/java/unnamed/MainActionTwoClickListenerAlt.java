/*
 * Click handler that calls MainActivity.increaseSurcharge, the same as MainActionTwoClickListener.
 * The clicked view is not read.
 */
package unnamed;

import android.view.View;

import telsanix.activity.MainActivity;

public final class MainActionTwoClickListenerAlt implements View.OnClickListener {
   final MainActivity activity;

   public MainActionTwoClickListenerAlt(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.increaseSurcharge();
   }
}
