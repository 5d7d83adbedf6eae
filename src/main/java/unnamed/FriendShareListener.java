/*
 * Handles a choice in a share dialog. The chosen ResolveInfo names the target activity, which
 * receives a plain-text ACTION_SEND intent carrying the share link.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import telsanix.activity.FriendListActivity;
import com.example.resforuptaxiall.R;

public final class FriendShareListener
  implements DialogInterface.OnClickListener
{
  final FriendListActivity activity;
  private final ItemListAdapter adapter;

  public FriendShareListener(FriendListActivity friendListActivity, ItemListAdapter itemListAdapter)
  {
    activity = friendListActivity;
    adapter = itemListAdapter;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // which must index the same adapter the dialog shows, or the cast or lookup fails.
    ResolveInfo resolveInfo = (ResolveInfo)adapter.getItem(which);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
    intent.setType("text/plain");
    // The "link" setting comes from lunchScreen, and a blank or whitespace-only value falls back
    // to the ssilka string resource.
    String link = activity.app.lunchScreen.getSetting("link");
    if (link.trim().equals(""))
      link = activity.getResources().getString(R.string.ssilka);
    intent.putExtra(Intent.EXTRA_TEXT, link);
    FriendListActivity.context.startActivity(intent);
  }
}
