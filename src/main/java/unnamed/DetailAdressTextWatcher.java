/*
 * Text watcher that passes each change of the watched text to the activity adapter's filter, so
 * the list narrows as the user types; the before and after callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import telsanix.activity.DetailAdressActivity;

public final class DetailAdressTextWatcher
  implements TextWatcher
{
  final DetailAdressActivity activity;

  public DetailAdressTextWatcher(DetailAdressActivity detailAdressActivity)
  {
    activity = detailAdressActivity;
  }


  public final void afterTextChanged(Editable editable)
  {
  }

  public final void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  public final void onTextChanged(CharSequence text, int start, int before, int count)
  {
    // The adapter may still be null, and until it is set typing filters nothing.
    if (activity.adapter != null)
      activity.adapter.getFilter().filter(text);
  }
}
