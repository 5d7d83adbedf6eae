/*
 * Runnable wrapper that lets a handler post show the stored message through the activity's
 * showInfo, always passing "" as the second argument.
 */
package unnamed;

import telsanix.activity.lunchActivity;

public final class ShowMessageRunnable implements Runnable {
	  final lunchActivity activity;
	  
	  public ShowMessageRunnable(lunchActivity activity, String mes) {
		this.activity = activity;
		this.message = mes;
	}
	  private final String message;
	public final void run()
	  {
	    this.activity.showInfo(this.message, "");
	  }
	}
