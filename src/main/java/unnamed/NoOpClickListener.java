/*
 * Dialog button listener whose onClick does nothing, so a button wired to it simply closes the
 * AlertDialog through the platform's default handling.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.lunchActivity;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
  public NoOpClickListener(lunchActivity activity) {
		this.activity = activity;
	}

	final lunchActivity activity;

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
