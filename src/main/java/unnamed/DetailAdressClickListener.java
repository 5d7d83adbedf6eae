package unnamed;

import android.view.View;

import telsanix.activity.DetailAdressActivity;

/**
 * On a click, switches the edit field to input type 1, the plain text class.
 */
public final class DetailAdressClickListener
  implements View.OnClickListener
{
  final DetailAdressActivity activity;

  public DetailAdressClickListener(DetailAdressActivity detailAdressActivity)
  {
    activity = detailAdressActivity;
    }

  public final void onClick(View view)
  {
    activity.editText.setInputType(1);
  }
}
