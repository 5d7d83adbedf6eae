/*
 * Button handler that forwards each click to the launch activity's onProceed, without dismissing
 * the dialog the way ContinueClickListener does.
 */
package unnamed;

import android.view.View;

import telsanix.activity.lunchActivity;

public final class ProceedClickListener implements View.OnClickListener {

	public ProceedClickListener(lunchActivity activity) {
		this.activity = activity;
	}

	final lunchActivity activity;

  public final void onClick(View v)
  {
	  activity.onProceed();
  }
}
