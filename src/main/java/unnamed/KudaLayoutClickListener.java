/*
 * Click handler that passes the index fixed at construction to MainActivity.kudaLayoutOnClick2, so
 * each instance serves one indexed layout.
 */
package unnamed;

import android.view.View;

import telsanix.activity.MainActivity;

public final class KudaLayoutClickListener implements View.OnClickListener {
   final MainActivity activity;
   private final int index;

   public KudaLayoutClickListener(MainActivity activity, int index) {
      this.activity = activity;
      this.index = index;
   }

   @Override
   public final void onClick(View view) {
      this.activity.kudaLayoutOnClick2(this.index);
   }
}
