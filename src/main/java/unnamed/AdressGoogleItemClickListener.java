package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.HashMap;

import telsanix.activity.AdressActivityGoogle;
import telsanix.activity.DomActivity;
import telsanix.activity.lunchActivity;
import com.example.resforuptaxiall.R;

/**
 * Handles a tap on an address row in AdressActivityGoogle. It fills the origin or the destination
 * in the current slot, depending on app.direction.
 */
public final class AdressGoogleItemClickListener
  implements AdapterView.OnItemClickListener
{
  final AdressActivityGoogle activity;

  public AdressGoogleItemClickListener(AdressActivityGoogle adressActivity)
  {
    activity = adressActivity;
  }


  /**
   * position indexes AdressActivityGoogle.getAdressList, which must match the shown rows. A
   * missing "idorg" throws at equals. An unknown direction writes nothing, but the activity still
   * finishes.
   */
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (activity.app.direction.equals("otkuda"))
    {
      activity.app.fromOrgId = (String)((HashMap<String, String>)AdressActivityGoogle.getAdressList(activity).get(position)).get("idorg");
      activity.app.fromRegion = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("region");
      activity.app.fromCity = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("city");
      activity.app.fromStreet  = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("street2");
      activity.app.fromSummary  = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("idstreet");
      activity.app.fromAdresId ="";
      activity.app.paymentType ="get";


      // Empty idorg: the house number is still unknown, so DomActivity opens with the current
      // search text.
      if (activity.app.fromOrgId.equals("")){
    	  Intent intent = new Intent(AdressActivityGoogle.context, DomActivity.class);
    	    intent.putExtra("findtext", AdressActivityGoogle.getFindText(activity));
    	    AdressActivityGoogle.context.startActivity(intent);
      }else {
    	// Non-empty idorg: the address is complete. "street" replaces "street2", the house is
    	// cleared, and the order screen opens.
    	activity.app.fromStreet = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("street");
        activity.app.fromFullAddress = (activity.app.fromStreet);
        activity.app.fromDom = "";
        Intent intent = new Intent(AdressActivityGoogle.context, lunchActivity.class);
        AdressActivityGoogle.context.startActivity(intent);
      }
    }
    else if (activity.app.direction.equals("kuda"))
    {
      ((TextView)view.findViewById(R.id.hystorytext3)).getText().toString();
      // currentSlot must lie within every to* array, or these writes throw.
      activity.app.toOrgId[activity.app.currentSlot] = (String)((HashMap<String, String>)AdressActivityGoogle.getAdressList(activity).get(position)).get("idorg");
      activity.app.toRegion[activity.app.currentSlot] =  (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("region");
      activity.app.toCity[activity.app.currentSlot] = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("city");
      activity.app.toStreet[activity.app.currentSlot]  = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("street2");
      activity.app.toComment[activity.app.currentSlot]  = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("idstreet");
      activity.app.toAdresId[activity.app.currentSlot] ="";
      activity.app.toCustomName[activity.app.currentSlot] ="get";

      // Same split as the origin branch: empty idorg leads to house selection, otherwise to the
      // order screen.
      if (activity.app.toOrgId[activity.app.currentSlot].equals("")){
    	  Intent intent = new Intent(AdressActivityGoogle.context, DomActivity.class);
    	  intent.putExtra("findtext", AdressActivityGoogle.getFindText(activity));
    	  AdressActivityGoogle.context.startActivity(intent);
      }else {
    	activity.app.toStreet[activity.app.currentSlot] = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("street");
    	activity.app.fromFullAddress = (activity.app.toStreet[activity.app.currentSlot]);
        activity.app.toDom[activity.app.currentSlot] = "";
        Intent intent = new Intent(AdressActivityGoogle.context, lunchActivity.class);
        AdressActivityGoogle.context.startActivity(intent);
      }
    }
    // Called after startActivity on every path, so this screen never stays on the back stack.
    activity.finish();
  }
}
