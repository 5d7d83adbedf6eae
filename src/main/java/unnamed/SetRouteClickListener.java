package unnamed;

import android.view.View;

import telsanix.activity.MainActivity;

public final class SetRouteClickListener implements View.OnClickListener {
   final MainActivity activity;

   public SetRouteClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // extraAmount takes the bonus balance and is shown against app.bonusAmount. Then bonusMode
      // is set to "1", the dialog closes and the order is checked.
      this.activity.extraAmount = MainActivity.getBonusBalance(this.activity);
      this.activity.showBonus(this.activity.extraAmount, this.activity.app.bonusAmount);
      this.activity.app.bonusMode = "1";
      this.activity.dialog.dismiss();
      this.activity.checkOrderState();
   }
}
