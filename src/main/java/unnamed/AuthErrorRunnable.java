/*
 * Posted to the activity's handler when an order reply contains "AuthError". It closes any
 * progress dialog and then opens the authentication screen, and it logs rather than throws if
 * either step fails.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import telsanix.activity.AuthenticationActivity;

final class AuthErrorRunnable implements Runnable {
	AuthErrorRunnable(OrderSendThread task) {
		this.task = task;
	}

	final OrderSendThread task;

	public final void run() {
		try {
			if (task.progressDialog != null)
				task.progressDialog.dismiss();
			Intent iAuth = new Intent(task.activity,
					AuthenticationActivity.class);
			task.activity.startActivity(iAuth);
		} catch (Exception e) {
			Log.e("toast", " " + e.getMessage());
		}
	}
}
