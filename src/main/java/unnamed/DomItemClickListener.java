package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import telsanix.activity.DomActivity;
import telsanix.activity.lunchActivity;
import com.example.resforuptaxiall.R;
import telsanix.grand.myApp;

/**
 * Handles the pick of a house number from the list for the origin or for the destination in the
 * current slot.
 */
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
    // The origin case hands over to onDomSelected, which continues from there.
    if (activity.app.direction.equals("otkuda"))
    {
      activity.app.fromDom = ((TextView)view.findViewById(R.id.hystorytext3)).getText().toString();
      activity.onDomSelected();
    }
    else if (activity.app.direction.equals("kuda"))
    {
      // currentSlot must be a valid index into every to* array.
      activity.app.toDom[activity.app.currentSlot] = ((TextView)view.findViewById(R.id.hystorytext3)).getText().toString(); 
      // The formatted destination address goes into fromFullAddress, which insertHistory below
      // receives. The history entry is written with an empty comment.
      activity.app.fromFullAddress = myApp.formatAddress(activity.app.toStreet[activity.app.currentSlot], activity.app.toDom[activity.app.currentSlot], activity.app.toKorpus[activity.app.currentSlot], activity.app.toStroenie[activity.app.currentSlot], activity.app.toPodezd[activity.app.currentSlot]);
      activity.app.insertHistory(activity.app.toStreet[activity.app.currentSlot], activity.app.toDom[activity.app.currentSlot], activity.app.toRegion[activity.app.currentSlot], activity.app.toCity[activity.app.currentSlot], activity.app.toPodezd[activity.app.currentSlot], "", activity.app.fromFullAddress, activity.app.toComment[activity.app.currentSlot], activity.app.toOrgId[activity.app.currentSlot]);
      Intent intent = new Intent(DomActivity.context, lunchActivity.class);
      DomActivity.context.startActivity(intent);
      // For any direction other than "otkuda" or "kuda", nothing is written and this screen stays
      // open.
      activity.finish();
    }
  }
}
