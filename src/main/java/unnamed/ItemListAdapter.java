/*
 * Backs a list view with a fixed list of resolved apps: count and items come straight from that
 * list, and getView fills each row's label and icon through the package manager.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import telsanix.grand.R;

/**
 * Rows of the share dialog in FriendListActivity: one app (label and icon) per ResolveInfo.
 * getItem returns the ResolveInfo, which FriendShareListener reads.
 */
public final class ItemListAdapter extends BaseAdapter {
   private final Context context;
   private final List<ResolveInfo> apps;

   public ItemListAdapter(Context context, List<ResolveInfo> apps) {
      this.context = context;
      this.apps = apps;
   }

   @Override
   public final int getCount() {
      return apps.size();
   }

   @Override
   public final Object getItem(int position) {
      return apps.get(position);
   }

   @Override
   public final long getItemId(int position) {
      // The position doubles as the id, so ids stay meaningful only while the list is unchanged.
      return position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView;
      // A recycled row already has the layout, so only a missing one is inflated; label and icon
      // are still reset for the new position.
      if (row == null) {
         row = LayoutInflater.from(context).inflate(R.layout.share_app_item, parent, false);
      }
      PackageManager pm = context.getPackageManager();
      ResolveInfo info = apps.get(position);
      ((TextView) row.findViewById(R.id.shareAppLabel)).setText(info.loadLabel(pm));
      ((ImageView) row.findViewById(R.id.shareAppIcon)).setImageDrawable(info.loadIcon(pm));
      return row;
   }
}
