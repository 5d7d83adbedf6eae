/*
 * Dialog button listener that closes the FeedbackActivity on any click, doing nothing else first.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.FeedbackActivity;

public final class FeedbackOkListener
  implements DialogInterface.OnClickListener
{
  final FeedbackActivity activity;

  public FeedbackOkListener(FeedbackActivity feedbackActivity)
  {
    activity = feedbackActivity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    activity.finish();
  }
}
