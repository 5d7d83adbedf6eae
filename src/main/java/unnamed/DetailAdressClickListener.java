package unnamed;

import android.text.InputType;
import android.view.View;

import telsanix.activity.DetailAdressActivity;

/**
 * On a click, switches the edit field to plain text input.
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
    activity.editText.setInputType(InputType.TYPE_CLASS_TEXT);
  }
}
