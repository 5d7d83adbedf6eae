/*
 * Handles a tap on a house row in DomActivity, taking the house from the row's hystorytext3 text.
 * For the origin it stores dom_from and leaves the rest to the activity's onDomSelected. For
 * destination slot countAdd it stores the house, formats the address, writes a history entry,
 * opens lunchActivity and finishes. With any other adress_direct value nothing happens and the
 * activity stays open.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import telsanix.activity.DomActivity;
import telsanix.activity.lunchActivity;
import com.example.resforuptaxiall.R;
import telsanix.grand.myApp;

public final class DomItemClickListener
  implements AdapterView.OnItemClickListener
{
  final DomActivity activity;

  public DomItemClickListener(DomActivity domActivity)
  {
    activity = domActivity;
  }

  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (activity.app.adress_direct.equals("otkuda"))
    {
      activity.app.dom_from = ((TextView)view.findViewById(R.id.hystorytext3)).getText().toString();
      // The origin path neither starts lunchActivity nor finishes here. What follows is up to
      // onDomSelected.
      activity.onDomSelected();
    }
    else if (activity.app.adress_direct.equals("kuda"))
    {
      // countAdd must be a valid index into every to* array.
      activity.app.dom_to[activity.app.countAdd] = ((TextView)view.findViewById(R.id.hystorytext3)).getText().toString(); 
      // The formatted destination address goes into adresSummary, which insertHistory below
      // receives. The history entry is written with an empty comment.
      activity.app.adresSummary = myApp.formatAddress(activity.app.str_to_name[activity.app.countAdd], activity.app.dom_to[activity.app.countAdd], activity.app.korpus_to[activity.app.countAdd], activity.app.stroenie_to[activity.app.countAdd], activity.app.podezd_to[activity.app.countAdd]);
      activity.app.insertHistory(activity.app.str_to_name[activity.app.countAdd], activity.app.dom_to[activity.app.countAdd], activity.app.str_to_region[activity.app.countAdd], activity.app.str_to_city[activity.app.countAdd], activity.app.podezd_to[activity.app.countAdd], "", activity.app.adresSummary, activity.app.id_street_to[activity.app.countAdd], activity.app.idOrg_to[activity.app.countAdd]);
      // Opening lunchActivity and finishing happen here only for the destination.
      Intent intent = new Intent(DomActivity.context, lunchActivity.class);
      DomActivity.context.startActivity(intent);
      activity.finish();
    }
  }
}
