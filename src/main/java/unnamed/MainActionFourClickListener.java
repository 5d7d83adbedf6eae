/*
 * Click handler that calls MainActivity.increaseBonus. The clicked view is ignored, so every view
 * it is set on acts the same.
 */
package unnamed;

import android.view.View;

import telsanix.activity.MainActivity;

public final class MainActionFourClickListener implements View.OnClickListener {
   final MainActivity activity;

   public MainActionFourClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.increaseBonus();
   }
}
