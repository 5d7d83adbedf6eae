/*
 * Fills the origin, or destination slot countAdd, from the tapped row of AdressActivity's address
 * list, choosing by app.adress_direct ("otkuda" or "kuda"). Values are read from the row's HashMap
 * under "idorg", "region", "city", "street2" and "idstreet". An empty "idorg" leads on to
 * DomActivity with the search text. Any other "idorg" stores the "street" value as the final name
 * and summary and opens lunchActivity. AdressActivity is finished afterwards whatever the branch.
 */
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
 * destination in the current slot, depending on app.adress_direct.
 */
public final class AdressItemClickListener
  implements AdapterView.OnItemClickListener
{
  /**
   * Source of the address list, the search text and the shared app state.
   */
  final AdressActivity activity;

  public AdressItemClickListener(AdressActivity adressActivity)
  {
    activity = adressActivity;
  }


  /**
   * The row is fetched by position for every key, so the address list must not change between the
   * reads.
   */
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (activity.app.adress_direct.equals("otkuda"))
    {
      // A missing "idorg" key leaves null here, and the equals call below then throws.
      activity.app.name_orgFrom = ((HashMap<String, String>)AdressActivity.getAdressList(activity).get(position)).get("idorg");
      activity.app.region_from = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("region");
      activity.app.name_city_from = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("city");
      activity.app.name_from  = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("street2");
      activity.app.aktif_adres  = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("idstreet");
      activity.app.aktif_id_adres ="";
      activity.app.customname_from ="get";


      // With an empty "idorg", the house still has to be chosen, so DomActivity receives the
      // search text as "findtext".
      if (activity.app.name_orgFrom.equals("")){
    	  Intent intent = new Intent(AdressActivity.context, DomActivity.class);
    	    intent.putExtra("findtext", AdressActivity.getFindText(activity));
    	    AdressActivity.context.startActivity(intent);
      }else {
    	// Otherwise "street" replaces the earlier "street2" value, and the summary is the bare
    	// street because dom_from is cleared.
    	activity.app.name_from = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("street");
        activity.app.adresSummary = (activity.app.name_from);
        activity.app.dom_from = "";
        Intent intent = new Intent(AdressActivity.context, lunchActivity.class);
        AdressActivity.context.startActivity(intent);
      }
    }
    else if (activity.app.adress_direct.equals("kuda"))
    {
      ((TextView)view.findViewById(R.id.hystorytext3)).getText().toString();
      // countAdd must be a valid index into every to* array, or these writes throw.
      activity.app.idOrg_to[activity.app.countAdd] = ((HashMap<String, String>)AdressActivity.getAdressList(activity).get(position)).get("idorg");
      activity.app.str_to_region[activity.app.countAdd] =  (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("region");
      activity.app.str_to_city[activity.app.countAdd] = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("city");
      activity.app.str_to_name[activity.app.countAdd]  = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("street2");
      activity.app.id_street_to[activity.app.countAdd]  = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("idstreet");
      activity.app.id_file_to[activity.app.countAdd] ="";
      activity.app.str_to_customname[activity.app.countAdd] ="get";

      // The decision uses the idOrg_to entry just written, so it matches the tapped row.
      if (activity.app.idOrg_to[activity.app.countAdd].equals("")){
    	  Intent intent = new Intent(AdressActivity.context, DomActivity.class);
    	  intent.putExtra("findtext", AdressActivity.getFindText(activity));
    	  AdressActivity.context.startActivity(intent);
      }else {
    	// The destination branch mirrors the origin: "street" replaces "street2", the summary
    	// copies it and dom_to for this slot is cleared.
    	activity.app.str_to_name[activity.app.countAdd] = (String)((HashMap)AdressActivity.getAdressList(activity).get(position)).get("street");
    	activity.app.adresSummary = (activity.app.str_to_name[activity.app.countAdd]);
        activity.app.dom_to[activity.app.countAdd] = "";
        Intent intent = new Intent(AdressActivity.context, lunchActivity.class);
        AdressActivity.context.startActivity(intent);
      }
    }
    // This finish runs on every path, including an adress_direct value that is neither string.
    activity.finish();
  }
}
