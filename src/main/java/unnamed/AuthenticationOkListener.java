/*
 * Dialog button listener that, on click, calls the app's authenticate with the app's lunchScreen
 * as the argument, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.AuthenticationActivity;

public final class AuthenticationOkListener
  implements DialogInterface.OnClickListener
{
  final AuthenticationActivity activity;

  public AuthenticationOkListener(AuthenticationActivity startActivity)
  {
    activity = startActivity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    activity.app.authenticate(activity.app.lunchScreen);
  }
}
