/*
 * Click handler bound to one index at construction. Every click passes that index to
 * MainActivity.onClickPlaceholder2, whichever view fired it.
 */
package unnamed;

import android.view.View;

import telsanix.activity.MainActivity;

public final class PlaceholderClickListener implements View.OnClickListener {
   final MainActivity activity;
   private final int index;

   public PlaceholderClickListener(MainActivity activity, int index) {
      this.activity = activity;
      this.index = index;
   }

   @Override
   public final void onClick(View view) {
      this.activity.onClickPlaceholder2(this.index);
   }
}
