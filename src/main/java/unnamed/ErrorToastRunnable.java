/*
 * Shows the given message twice on the UI thread. It goes first into the activity's error display
 * under the localized error title, then into a short toast on the app's launch screen. Any
 * exception in these steps, such as a null launch screen, is logged rather than thrown.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import telsanix.activity.lunchActivity;
import telsanix.grand.R;

public final class ErrorToastRunnable implements Runnable {
	final lunchActivity activity;
	
	public ErrorToastRunnable(lunchActivity activity, String mes) {
		this.activity = activity;
		this.message = mes;
	}
	
	  private final String message;
	  
	  public final void run() {
	    try
	    {
	      String err_toast = this.activity.getResources().getString(R.string.error);
	      this.activity.showError(err_toast, this.message);
	      Toast.makeText(lunchActivity.getApp(activity).lunchScreen, this.message, Toast.LENGTH_SHORT).show();
	    }
	    catch (Exception e)
	    {
	      Log.e("toast", " " + e.getMessage());
	    }
	  }
	}
