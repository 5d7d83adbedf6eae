/*
 * Runs on the UI thread when OrderSendThread's setting check fails, showing a two-button alert
 * whose texts come from string resources. Yes and No each pass the API client to their own click
 * listener, which decides what that answer does. setCancelable(false) means the Back key cannot
 * close the dialog, so the user has to pick one of the two buttons.
 */
package unnamed;

import android.app.AlertDialog;

import telsanix.activity.lunchActivity;
import telsanix.grand.R;

final class ConfirmCancelDialog implements Runnable {
  final OrderSendThread task;

  ConfirmCancelDialog(OrderSendThread task) {
	this.task = task;
}
public final void run()
  {
    String title = task.activity.getResources().getString(R.string.attention);
    String message = task.activity.getResources().getString(R.string.ne_otvlekaite);
    ApiClient helper = task.app.apiClient;
    lunchActivity activity = task.activity;
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    String yes = helper.app.lunchScreen.getResources().getString(R.string.yes);
    String no = helper.app.lunchScreen.getResources().getString(R.string.not);
    builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(yes, new ConfirmYesClickListener(helper));
    builder.setNegativeButton(no, new ConfirmNoClickListener(helper));
    builder.setInverseBackgroundForced(true);
    builder.create().show();
  }
}
