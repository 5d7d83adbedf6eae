/*
 * On a tap in FavoriteActivity, the row's hystorytext3 text becomes adresSummary and is passed,
 * with the activity context, to restoreFromHistory.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import telsanix.activity.FavoriteActivity;
import com.example.resforuptaxiall.R;

public final class FavoriteItemClickListener
  implements AdapterView.OnItemClickListener
{
  final FavoriteActivity activity;

  public FavoriteItemClickListener(FavoriteActivity favoriteActivity)
  {
    activity = favoriteActivity;
  }

  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    activity.app.adresSummary = ((TextView)view.findViewById(R.id.hystorytext3)).getText().toString();
    // The shown text itself is the argument, so rows with identical text are not told apart here.
    activity.app.restoreFromHistory(activity.app.adresSummary, FavoriteActivity.context);
  }
}
