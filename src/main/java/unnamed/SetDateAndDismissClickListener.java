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
      MainApplication app = this.activity.app;
      // getSurcharge is read twice, once to store and once to display. Both reads must give the
      // same value.
      String surcharge = MainActivity.getSurcharge(this.activity);
      app.surcharge = surcharge;
      this.activity.setNakrutkaText(MainActivity.getSurcharge(this.activity));
      this.activity.dialog.dismiss();
      // The order state is checked after the dialog is closed.
      this.activity.checkOrderState();
   }
}
