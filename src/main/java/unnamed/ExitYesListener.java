package unnamed;

import android.content.DialogInterface;

import telsanix.activity.MainActivity;

/**
 * "Yes" of the exit dialog: closes the application, as menu item 100 does.
 */
public final class ExitYesListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   public ExitYesListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.app.exitApp(this.activity);
   }
}
