/*
 * Dialog button listener for FeedbackActivity whose click does nothing beyond the dialog's own
 * dismissal.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.FeedbackActivity;

public final class FeedbackCancelListener
  implements DialogInterface.OnClickListener
{
  final FeedbackActivity activity;

  public FeedbackCancelListener(FeedbackActivity feedbackActivity)
  {
    activity = feedbackActivity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
