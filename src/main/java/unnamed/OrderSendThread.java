/*
 * Sends an order to the server on a separate thread and turns the reply into UI work. The
 * constructor captures the launch activity and starts the thread at once. run may ask for
 * confirmation and show progress, then calls postOrder to build and post the JSON order. It then
 * classifies the trimmed reply by substring and posts one result runnable to the activity's
 * handler. Those runnables read the shared fields app, activity, progressDialog and userInitiated.
 * When postOrder or httpGet set failed, run ends by also posting OrderDoneRunnable.
 */
package unnamed;

import android.app.ProgressDialog;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import telsanix.activity.lunchActivity;
import telsanix.grand.myApp;

public final class OrderSendThread extends Thread {
	/**
	 * Set on the worker thread by postOrder or httpGet whenever they catch an exception; read at
	 * the end of run and in the malformed-reply check.
	 */
	private boolean failed = false;
	myApp app;
	lunchActivity activity;
	/**
	 * ShowProgressRunnable assigns this on the UI thread. The result runnables null-check it
	 * because a background send never creates a dialog.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Chooses between the interactive path, with confirmation, a progress dialog and modal
	 * messages, and the background path, which only updates the app's status and price fields.
	 */
	boolean userInitiated;
	
	public OrderSendThread(myApp app, boolean userInitiated) {
		this.app = app;
		// May be null. Every post to the activity's handler is guarded by a null check, but the
		// network work still runs without an activity.
		this.activity = lunchActivity.instance;
		this.userInitiated = userInitiated;
		// Starting inside the constructor means callers only construct the object; calling start
		// again would throw IllegalThreadStateException.
		this.start();
	}

	public final void run() {
		
	    if ((activity != null) && (userInitiated))
	    {
	      // For user sends, the setting "najimalok" must equal its own key. Otherwise the
	      // confirmation dialog is posted and this run ends without sending anything.
	      if (!activity.getSetting("najimalok").equals("najimalok"))
	      {
	        this.activity.handler.post(new ConfirmCancelDialog(this));
	        return;
	      }
	      // The progress dialog is posted before postOrder, so it is on screen while the network
	      // calls block this thread.
	      if (userInitiated)
	        this.activity.handler.post(new ShowProgressRunnable(this));
	    }
	    // On an exception before the post completes, postOrder returns "" and sets failed.
	    String result = postOrder();
	    result = result.trim();
	    // The tests run in a fixed order with case-sensitive contains. For example, a reply
	    // "orderExist error" is treated as an existing order, never as an error.
	    if (result.contains("orderExist"))
	    {
	      if (activity != null) this.activity.handler.post(new OrderExistsRunnable(this));
	    }
	    else { if (result.contains("AuthError"))
	      {
	        if (activity != null) this.activity.handler.post(new AuthErrorRunnable(this));
	      }
	      else { if (result.contains("error"))
	        {
	          if (activity != null) this.activity.handler.post(new OrderErrorRunnable(this));
	        }
	        else {
	          // Any other reply, including "" after a failure, goes to the interactive or the
	          // background parser according to userInitiated.
	          if (userInitiated)
	          {
	            // Response: "orderId;text" optionally followed by "#"-separated extra parts
	            String[] resultParts = result.split("#");
	            if (resultParts.length > 0)
	            {
	              // For example, "123;Done#a#b" gives resultParts ["123;Done", "a", "b"] and
	              // orderParts ["123", "Done"].
	              String[] orderParts = resultParts[0].split(";");
	              // Exactly two fields are required. An empty reply splits to [""] and a reply
	              // such as "1;x;y" has three fields, so both reach the malformed-reply branch.
	              if (orderParts.length == 2)
	              {
	                // A blank id, such as " ;text", is reported through OrderNotCreatedRunnable,
	                // and no order id is stored.
	                if (orderParts[0].trim().equals(""))
	                {
	                  if (activity != null) activity.handler.post(new OrderNotCreatedRunnable(this));
	                }
	                else
	                {
	                  // The id is stored exactly as split; only the blank check above trims it.
	                  app.setOrderId(orderParts[0]);
	                  String maptext = orderParts[1];
	                  
	                  if ((activity != null) && (userInitiated)) activity.handler.post(new OrderCreatedRunnable(this, maptext));
	                }
	                // Extras are forwarded even when the id was blank. For example, three "#"
	                // parts give strs of length 2, holding parts 1 and 2.
	                if (resultParts.length > 1)
	                {
	                  String[] strs = new String[resultParts.length - 1];
	                  for (int num = 1; num < resultParts.length; num++) {
	                    strs[(num - 1)] = resultParts[num];
	                  }
	                  app.apiClient.handleOrderExtras(strs);
	                }
	              }
	              // a reply without "id;text" (empty or malformed) closes the progress with a message
	              else if (!failed && activity != null) activity.handler.post(new EmptyResponseRunnable(this));
	            }
	            else if (activity != null) activity.handler.post(new EmptyResponseRunnable(this));

	          }
	          else
	          {
	            // Background sends clear these four fields before parsing, so a short reply leaves
	            // them empty rather than holding earlier values.
	            app.Last_DD_DATA = "";
	            app.priceText = "";
	            app.Last_DD_TIME = "";
	            app.Last_DD_STATUS = "";

	            // Field 0 feeds priceText, field 3 goes to Last_DD_TIME and field 4 to
	            // Last_DD_STATUS. For example, "150 a;b;c;12:30;ok" sets the time to "12:30", the
	            // status to "ok" and priceText to "150".
	            String[] resultParts = result.split(";");

	            if (resultParts.length > 3)
	            {
	              app.Last_DD_TIME = resultParts[3];
	              if (resultParts.length > 4)
	                app.Last_DD_STATUS = resultParts[4];
	            }
	            app.priceReplyParts = resultParts;
	            // With fewer than two fields nothing is shown, although the raw parts are still
	            // kept in priceReplyParts.
	            if (resultParts.length > 1)
	            {
	              String value = resultParts[0];
	              // approw is written only while it is still empty, set to REM_NOMERZAKAZ followed
	              // by REM_NAMEZAKAZ, and orderState is then refreshed if present.
	              if ((app.lunchScreen != null) && (app.lunchScreen.getSetting("approw").equals("")))
	              {
	                app.lunchScreen.setSetting("approw", new StringBuilder(String.valueOf(app.REM_NOMERZAKAZ)).append(app.REM_NAMEZAKAZ).toString());

	                if (app.orderState != null) app.orderState.refresh();

	              }


	              // priceText was cleared above, so this test passes for any non-empty field 0
	              // whenever the main screen exists.
	              if ((app.mainActivity != null) && (!app.priceText.equals(value)))
	              {
	                try
	                {
	                  // Keeps only the text before the first space; "150 a" becomes "150".
	                  app.priceText = value.split(" ")[0];
	                }
	                catch (Exception e) {
	                  Log.e("toast", " " + e.getMessage());
	                }

	                app.mainActivity.uiHandler.post(new OrderStatusRunnable(this, value));
	              }
	            }
	          }
	        }
	      }
	    }
	    // Runs after whichever branch was taken, so a failed send posts OrderDoneRunnable after
	    // that branch's own runnable.
	    if ((failed) && (activity != null))
	      this.activity.handler.post(new OrderDoneRunnable(this));
	}

	  /**
	   * Builds the order JSON from the app's current fields, posts it with three more form fields,
	   * and returns the trimmed reply. Geocoding and app.init come first because they change
	   * fields that are read later. Any exception sets failed and returns whatever result held,
	   * usually "".
	   */
	  private String postOrder()
	  {
	    String result = "";

	    try
	    {
	      int toc = 0;
	      // A point name of "get" is replaced by geocodePoint's "(lon,lat)" or "". A null name
	      // becomes "" before it reaches encodeParam.
	      if (app.customname_from != null && app.customname_from.equals("get")) {
	        app.customname_from = geocodePoint(app.region_from, app.name_city_from, app.name_from, app.dom_from);
	      }
	      else {
	        if (app.customname_from == null) {
	          app.customname_from = "";
	        }
	      }

	      for (int m = 0; m < app.str_to_name.length; m++)
	      {
	        if (app.str_to_customname[m] != null && app.str_to_customname[m].equals("get")) {
	          app.str_to_customname[m] = geocodePoint(app.str_to_region[m], app.str_to_city[m], app.str_to_name[m], app.dom_to[m]);
	        }
	        else if (app.str_to_customname[m] == null) {
	          app.str_to_customname[m] = "";
	        }
	      }
	      app.init();

	      String operPressOk = "";
	      if (userInitiated) operPressOk = "true";
	      String locale = app.lunchScreen.getLocale();

	      String slugbaname = app.lunchScreen.getSetting("slugbaname");

	      String phone = app.REM_NOMERZAKAZ;

	      String phone2 = app.lunchScreen.getSetting("phoneclient2");

	      // An empty REM_NOMERZAKAZ is sent as "noname".
	      if (phone.equals("")) phone = "noname";
	      String bonus = String.valueOf(app.bonusAmount);

	      // When bonusMode is "1", a zero bonus is sent as the text "null". Otherwise
	      // String.valueOf yields text such as "0.0".
	      if ((app.bonusAmount == 0.0D) && (app.bonusMode.equals("1"))) bonus = "null";

	      JSONObject json = new JSONObject();
	      JSONArray tochki = new JSONArray();
	      // Each string value is passed through encodeParam first, so the JSON holds URL-encoded
	      // text.
	      json.put("phone", encodeParam(phone));

	      json.put("region", encodeParam(app.region_from));

	      json.put("comment", encodeParam(app.pod_comment_from));

	      json.put("podezd", encodeParam(app.podezd_from));

	      JSONObject tochka = new JSONObject();

	      tochka.put("city", encodeParam(app.name_city_from));
	      tochka.put("street", encodeParam(app.name_from));
	      tochka.put("dom", encodeParam(app.dom_from));
	      tochka.put("id_org", encodeParam(app.name_orgFrom));
	      tochka.put("textpoint", encodeParam(app.customname_from));
	      tochki.put(tochka);

	      // Destinations with a null or empty street name are skipped, and toc counts the ones
	      // added.
	      for (int m = 0; m < app.str_to_name.length; m++)
	      {
	        if ((app.str_to_name[m] != null) && (!app.str_to_name[m].equals("")))
	        {
	          tochka = new JSONObject();
	          tochka.put("city", encodeParam(app.str_to_city[m]));
	          tochka.put("street", encodeParam(app.str_to_name[m]));
	          tochka.put("dom", encodeParam(app.dom_to[m]));
	          tochka.put("id_org", encodeParam(app.idOrg_to[m]));
	          tochka.put("textpoint", encodeParam(app.str_to_customname[m]));
	          tochki.put(tochka);

	          toc++;
	        }

	      }

	      // The server expects at least one destination point
	      if (toc == 0) {
	        // This means tochki always holds the origin plus at least one more entry; for example,
	        // two entries when no destination is named.
	        tochka = new JSONObject();
	        tochka.put("city", "");
	        tochka.put("street", "");
	        tochka.put("dom", "");
	        tochka.put("id_org", "");
	        tochka.put("textpoint", "");
	        tochki.put(tochka);
	      }

	      json.put("tochki", tochki);
	      json.put("options", encodeParam(app.getActiveOptionNames()));
	      json.put("dt_predv", encodeParam(app.orderDateTime));
	      json.put("hu", encodeParam("android"));
	      json.put("slugba", encodeParam(slugbaname));
	      json.put("id_slugbi", encodeParam(app.lunchScreen.getSetting("slugbaid")));
	      json.put("adm", encodeParam(app.lunchScreen.getSetting("adm").trim()));
	      json.put("bonus", encodeParam(bonus));
	      json.put("operPressOk", encodeParam(operPressOk));
	      json.put("nakrutka", encodeInt(app.surcharge));
	      json.put("locale", encodeParam(locale));
	      json.put("phone2", encodeParam(phone2));
	      json.put("fix_price", encodeParam(app.Last_DD_DATA));
	      json.put("imei", encodeParam(app.getImeiid()));

	      String jsonString = json.toString();

	      String url = "http://" + app.REM_MAINSERVER + "/clientService/createOrder6.php";

	      ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	      params.add(new BasicNameValuePair("jsonString", jsonString));

	      params.add(new BasicNameValuePair("password", encodeParam(app.REM_NAMEZAKAZ)));

	      params.add(new BasicNameValuePair("operPressOk", encodeParam(operPressOk)));

	      params.add(new BasicNameValuePair("approw", encodeParam(app.lunchScreen.getSetting("approw"))));

	      result = app.apiClient.postRequest(url, params);

	      // Reached only when postRequest returns without throwing. Arrays.toString renders each
	      // array as "[a, b]" inside this concatenated signature.
	      app.lastOrderSignature = (app.REM_NOMERZAKAZ + app.region_from + app.name_city_from + app.name_from + app.dom_from + app.podezd_from + Arrays.toString(app.str_to_city) + Arrays.toString(app.str_to_name) + Arrays.toString(app.dom_to) + app.getActiveOptionNames() + app.orderDateTime + app.REM_NAMEZAKAZ + app.name_orgFrom + Arrays.toString(app.idOrg_to) + slugbaname + app.surcharge + app.bonusAmount);
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      failed = true;
	    }
	    return result.trim();
	  }

	  /**
	   * Delegates to the app's database manager so its connection is reopened if it was closed.
	   */
	  public final void refreshSession()
	  {
	    app.getDbManager().refresh();
	  }
	  /**
	   * Removes double quotes, turns ";" into "," and "#" into "/", then URL-encodes the result.
	   * For example, "a;b#c" becomes "a,b/c" and then "a%2Cb%2Fc". A null argument throws
	   * NullPointerException, which is not caught here.
	   */
	  private static String encodeParam(String o)
	  {
	    String result = o;
	    try {
	    o = o.replaceAll("\"", "");
	    o = o.replaceAll(";", ",");
	    o = o.replaceAll("#", "/");
	      result = URLEncoder.encode(o, "UTF-8");
	    }
	    catch (UnsupportedEncodingException e) {
	      e.printStackTrace();
	    }
	    return result;
	  }

	  /**
	   * Digits and "-" pass through URLEncoder unchanged, so -5 stays "-5".
	   */
	  private static String encodeInt(int o)
	  {
	    String result = "";
	    try {
	      result = URLEncoder.encode(String.valueOf(o), "UTF-8");
	    }
	    catch (UnsupportedEncodingException e) {
	      e.printStackTrace();
	    }
	    return result;
	  }

	  // Returns "(lon,lat)" from the geocoder, or "" when the found address does not match
	  private String geocodePoint(String region, String city, String street, String dom) {
	    // Returns "(lon,lat)" only when the geocoder's first match contains the street, city and
	    // bracketed name; otherwise it returns "".
	    String request = "";
	    String point = "";
	    try
	    {
	      String orgMK = "";
	      // For a street such as "A (x) B (y)", the loop keeps the last bracket, so orgMK is "y"
	      // and street becomes "A (x) B".
	      if (street.contains("("))
	      {
	        Pattern p = Pattern.compile("\\((.*?)\\)");
	        Matcher m = p.matcher(street);
	        while (m.find()) {
	          orgMK = m.group(1);
	        }

	        street = street.replace("(" + orgMK + ")", "");

	        street = street.trim();
	        orgMK = orgMK.trim();

	        // Parts are joined with "+"; the URL encoding below then turns each "+" into "%2B" and
	        // each space into "+".
	        request = region + "+" + city + "+" + orgMK + "+" + street + "+" + dom;
	      } else {
	        request = region + "+" + city + "+" + street + "+" + dom;
	      }

	      request = URLEncoder.encode(request);
	      String response = httpGet("https://geocode-maps.yandex.ru/1.x/?format=json&geocode=" + request);

	      JSONObject obj = new JSONObject(response);
	      // Only the first match is used. If the address lookup on the next line throws, point
	      // keeps this raw "lon lat" value.
	      point = obj.getJSONObject("response").getJSONObject("GeoObjectCollection").getJSONArray("featureMember").getJSONObject(0).getJSONObject("GeoObject").getJSONObject("Point").getString("pos");

	      String address = obj.getJSONObject("response").getJSONObject("GeoObjectCollection").getJSONArray("featureMember").getJSONObject(0).getJSONObject("GeoObject").getJSONObject("metaDataProperty").getJSONObject("GeocoderMetaData").getString("text");

	      // The match is by substring, and an empty orgMK always matches. For example, a pos of
	      // "37.6 55.7" becomes "(37.6,55.7)".
	      if ((address.contains(street)) && (address.contains(city)) && (address.contains(orgMK))) {
	        StringBuilder sb2 = new StringBuilder();
	        sb2.append("(");
	        point = point.replace(" ", ",");
	        sb2.append(point);
	        sb2.append(")");
	        point = sb2.toString();
	      } else {
	        point = "";
	      }
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }

	    return point;
	  }

	  /**
	   * Joins all lines of the response without line breaks, using a 5-second connect timeout. Any
	   * exception sets failed and returns the lines read so far.
	   */
	  private String httpGet(String urlStr)
	  {
	    String retval = "";
	    try {
	      URL url = new URL(urlStr);
	      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	      conn.setConnectTimeout(5000);
	      conn.setRequestMethod("GET");
	      conn.connect();

	      DataInputStream dis = new DataInputStream(conn.getInputStream());
	      Charset charset = Charset.forName("UTF8");

	      BufferedReader bufer = new BufferedReader(new InputStreamReader(dis, charset));
	      String inStr;
	      while ((inStr = bufer.readLine()) != null) {
	        retval = retval + inStr;
	      }
	      bufer.close();
	      dis.close();
	    }
	    catch (Exception e)
	    {
	      failed = true;
	      e.printStackTrace();
	    }
	    return retval;
	  }
}
