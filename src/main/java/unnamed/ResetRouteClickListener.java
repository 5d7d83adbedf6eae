package unnamed;

import android.view.View;

import telsanix.activity.MainActivity;

public final class ResetRouteClickListener implements View.OnClickListener {
   final MainActivity activity;

   public ResetRouteClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Sets bonusMode "1" and zeroes both bonus amounts. The display is then redrawn with the
      // total and zero spent, and the dialog closes.
      this.activity.app.bonusMode = "1";
      this.activity.app.bonusAmount = 0.0D;
      this.activity.bonusSpent = 0.0D;
      this.activity.showBonus(this.activity.app.bonusTotal, this.activity.bonusSpent);
      this.activity.dialog.dismiss();
   }
}
