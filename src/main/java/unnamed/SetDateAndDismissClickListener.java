package unnamed;

import android.view.View;

import telsanix.activity.MainActivity;
import telsanix.grand.myApp;

public final class SetDateAndDismissClickListener implements View.OnClickListener {
   final MainActivity activity;

   public SetDateAndDismissClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      myApp app = this.activity.app;
      int s = MainActivity.getSurcharge(this.activity);
      app.surcharge = s;
      this.activity.setNakrutkaValue(s);
      this.activity.dialog.dismiss();
      // The order state is checked after the dialog is closed.
      this.activity.checkOrderState();
   }
}
