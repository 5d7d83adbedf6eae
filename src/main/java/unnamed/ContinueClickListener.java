/*
 * Button handler that dismisses the launch activity's dialog before calling onContinue, so
 * onContinue runs with that dialog already closed.
 */
package unnamed;

import android.view.View;

import telsanix.activity.lunchActivity;

public final class ContinueClickListener implements View.OnClickListener {
 
 public ContinueClickListener(lunchActivity activity) {
		this.activity = activity;
	}

final lunchActivity activity;

public final void onClick(View v)
  {
	 lunchActivity.getDialog(activity).dismiss();
	 activity.onContinue();
  }
}
