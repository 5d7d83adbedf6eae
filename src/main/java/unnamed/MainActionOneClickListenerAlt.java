/*
 * Click handler that calls MainActivity.decreaseSurcharge, the same as MainActionOneClickListener.
 * The clicked view is not read.
 */
package unnamed;

import android.view.View;

import telsanix.activity.MainActivity;

public final class MainActionOneClickListenerAlt implements View.OnClickListener {
   final MainActivity activity;

   public MainActionOneClickListenerAlt(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.decreaseSurcharge();
   }
}
