/*
 * Dialog button listener whose click does nothing, leaving only the dialog's own dismissal; it
 * holds the AuthenticationActivity it was made with.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.AuthenticationActivity;

public final class AuthenticationCancelListener
  implements DialogInterface.OnClickListener
{
  final AuthenticationActivity activity;

  public AuthenticationCancelListener(AuthenticationActivity startActivity)
  {
    activity = startActivity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
  }
}
