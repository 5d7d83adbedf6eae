/*
 * Copies the tapped row of the activity's address list into shared app state: the origin fields
 * when app.adress_direct is "otkuda", or slot countAdd of the destination arrays when it is
 * "kuda". Each row is a HashMap read by the keys "idorg", "region", "city", "street2", "idstreet"
 * and "street". An empty "idorg" opens DomActivity with the current search text. Otherwise the
 * "street" value becomes the name and adresSummary, the house is cleared and lunchActivity starts.
 * The activity then finishes in every case.
 */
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
 * in the current slot, depending on app.adress_direct.
 */
public final class AdressGoogleItemClickListener
  implements AdapterView.OnItemClickListener
{
  /**
   * Activity whose app fields are written and whose address list and search text supply the tapped
   * row.
   */
  final AdressActivityGoogle activity;

  public AdressGoogleItemClickListener(AdressActivityGoogle adressActivity)
  {
    activity = adressActivity;
  }


  /**
   * position indexes the list from getAdressList, and the row is looked up again for each key, so
   * that list must hold the same rows for the whole call.
   */
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (activity.app.adress_direct.equals("otkuda"))
    {
      // Each row must contain "idorg", because a null here makes the equals check below throw.
      activity.app.name_orgFrom = ((HashMap<String, String>)AdressActivityGoogle.getAdressList(activity).get(position)).get("idorg");
      activity.app.region_from = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("region");
      activity.app.name_city_from = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("city");
      activity.app.name_from  = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("street2");
      activity.app.aktif_adres  = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("idstreet");
      // Any address id left over from an earlier pick is cleared, and customname_from is set to
      // "get".
      activity.app.aktif_id_adres ="";
      activity.app.customname_from ="get";


      // With an empty "idorg", DomActivity opens with the search text under "findtext", and
      // name_from keeps the "street2" value.
      if (activity.app.name_orgFrom.equals("")){
    	  Intent intent = new Intent(AdressActivityGoogle.context, DomActivity.class);
    	    intent.putExtra("findtext", AdressActivityGoogle.getFindText(activity));
    	    AdressActivityGoogle.context.startActivity(intent);
      }else {
    	// Otherwise "street" replaces the "street2" name, and that name alone, without a house,
    	// becomes adresSummary.
    	activity.app.name_from = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("street");
        activity.app.adresSummary = (activity.app.name_from);
        activity.app.dom_from = "";
        Intent intent = new Intent(AdressActivityGoogle.context, lunchActivity.class);
        AdressActivityGoogle.context.startActivity(intent);
      }
    }
    else if (activity.app.adress_direct.equals("kuda"))
    {
      ((TextView)view.findViewById(R.id.hystorytext3)).getText().toString();
      // countAdd must lie within every to* array, or these writes throw.
      activity.app.idOrg_to[activity.app.countAdd] = ((HashMap<String, String>)AdressActivityGoogle.getAdressList(activity).get(position)).get("idorg");
      activity.app.str_to_region[activity.app.countAdd] =  (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("region");
      activity.app.str_to_city[activity.app.countAdd] = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("city");
      activity.app.str_to_name[activity.app.countAdd]  = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("street2");
      activity.app.id_street_to[activity.app.countAdd]  = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("idstreet");
      activity.app.id_file_to[activity.app.countAdd] ="";
      activity.app.str_to_customname[activity.app.countAdd] ="get";

      // The same split as for the origin, but the check reads the value just stored in idOrg_to at
      // countAdd.
      if (activity.app.idOrg_to[activity.app.countAdd].equals("")){
    	  Intent intent = new Intent(AdressActivityGoogle.context, DomActivity.class);
    	  intent.putExtra("findtext", AdressActivityGoogle.getFindText(activity));
    	  AdressActivityGoogle.context.startActivity(intent);
      }else {
    	// As for the origin, "street" overwrites the "street2" name in this slot before it becomes
    	// adresSummary.
    	activity.app.str_to_name[activity.app.countAdd] = (String)((HashMap)AdressActivityGoogle.getAdressList(activity).get(position)).get("street");
    	activity.app.adresSummary = (activity.app.str_to_name[activity.app.countAdd]);
        activity.app.dom_to[activity.app.countAdd] = "";
        Intent intent = new Intent(AdressActivityGoogle.context, lunchActivity.class);
        AdressActivityGoogle.context.startActivity(intent);
      }
    }
    // This runs after either branch and also when adress_direct matches neither string, so a tap
    // always closes this activity.
    activity.finish();
  }
}
