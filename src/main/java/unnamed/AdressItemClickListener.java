package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.HashMap;

import telsanix.activity.AdressActivity;
import telsanix.activity.DomActivity;
import telsanix.activity.lunchActivity;
import com.example.resforuptaxiall.R;

/**
 * Handles a tap on a suggested street while an address is being picked. It fills the origin or the
 * destination in the current slot, depending on app.direction.
 */
public final class AdressItemClickListener
  implements AdapterView.OnItemClickListener
{
  final AdressActivity activity;

  public AdressItemClickListener(AdressActivity adressActivity)
  {
    activity = adressActivity;
  }


  /**
   * position indexes getAdressList, so the list must still match the rows shown. Each map needs an
   * "idorg" value: a null one throws at equals. Any direction other than "otkuda" or "kuda" writes
   * nothing, but the activity still finishes.
   */
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (activity.app.direction.equals("otkuda"))
    {
      activity.app.fromOrgId = (String)((HashMap<String, String>)AdressActivity.getAdressList(activity).get(position)).get("idorg");
      activity.app.fromRegion = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("region");
      activity.app.fromCity = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("city");
      activity.app.fromStreet  = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("street2");
      activity.app.fromSummary  = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("idstreet");
      activity.app.fromAdresId ="";
      activity.app.paymentType ="get";


      // An empty idorg means a street without a fixed place, so the house number is still needed.
      // DomActivity is opened with the current search text to pick it.
      if (activity.app.fromOrgId.equals("")){
    	  Intent intent = new Intent(AdressActivity.context, DomActivity.class);
    	    intent.putExtra("findtext", AdressActivity.getFindText(activity));
    	    AdressActivity.context.startActivity(intent);
      }else {
    	// A non-empty idorg picks a ready address. The "street" value replaces "street2", the
    	// house is cleared, and the order screen opens directly.
    	activity.app.fromStreet = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("street");
        activity.app.fromFullAddress = (activity.app.fromStreet);
        activity.app.fromDom = "";
        Intent intent = new Intent(AdressActivity.context, lunchActivity.class);
        AdressActivity.context.startActivity(intent);
      }
    }
    else if (activity.app.direction.equals("kuda"))
    {
      ((TextView)view.findViewById(R.id.hystorytext3)).getText().toString();
      // currentSlot must be a valid index into every to* array, or these writes throw.
      activity.app.toOrgId[activity.app.currentSlot] = (String)((HashMap<String, String>)AdressActivity.getAdressList(activity).get(position)).get("idorg");
      activity.app.toRegion[activity.app.currentSlot] =  (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("region");
      activity.app.toCity[activity.app.currentSlot] = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("city");
      activity.app.toStreet[activity.app.currentSlot]  = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("street2");
      activity.app.toComment[activity.app.currentSlot]  = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("idstreet");
      activity.app.toAdresId[activity.app.currentSlot] ="";
      activity.app.toCustomName[activity.app.currentSlot] ="get";

      // Same split as for the origin: empty idorg goes on to house selection, otherwise straight
      // to the order screen.
      if (activity.app.toOrgId[activity.app.currentSlot].equals("")){
    	  Intent intent = new Intent(AdressActivity.context, DomActivity.class);
    	  intent.putExtra("findtext", AdressActivity.getFindText(activity));
    	  AdressActivity.context.startActivity(intent);
      }else {
    	activity.app.toStreet[activity.app.currentSlot] = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("street");
    	activity.app.fromFullAddress = (activity.app.toStreet[activity.app.currentSlot]);
        activity.app.toDom[activity.app.currentSlot] = "";
        Intent intent = new Intent(AdressActivity.context, lunchActivity.class);
        AdressActivity.context.startActivity(intent);
      }
    }
    // Runs after the next screen is started, so this list leaves the back stack on every path.
    activity.finish();
  }
}
