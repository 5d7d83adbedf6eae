/*
 * Shows one order on an osmdroid map with its route line, the route's stop markers and a separate
 * B marker, plus buttons to raise the order's price and to cancel it. The order index comes from
 * the "indexOrder" intent extra and is looked up in app.orderRows through
 * app.apiClient.findOrderRow each time it is needed. While the activity is resumed, a Timer runs
 * RouteRefreshTask every 10 seconds, and onPause stops it. Loading, locating and the price
 * increase run on their own threads, each given this activity. refreshOrders posts its UI update
 * through the main-thread handler.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

import unnamed.LocateMeThread;
import unnamed.OrderLoadThread;
import unnamed.OrdersRefreshRunnable;
import unnamed.PriceIncreaseThread;
import unnamed.RouteRefreshTask;

import telsanix.grand.R;
import telsanix.grand.myApp;

public class MapInfoOrderActivityOSM extends Activity {

	/**
	 * Set in onCreate, so it holds the most recently created instance of this activity.
	 */
	public static MapInfoOrderActivityOSM instance;
	public myApp app;
	public MapView mapView;
	/**
	 * Created with no looper argument while the activity is constructed, so it binds to the main
	 * thread's looper and runnables posted to it run on the UI thread.
	 */
	public Handler handler = new Handler();
	/**
	 * Route stop markers, rebuilt by drawRoute and handed to updateOverlays.
	 */
	ArrayList pointItems=new ArrayList();
	/**
	 * Holds the B item now on pointBOverlay, so showPointB can remove it before adding the next
	 * one.
	 */
	ArrayList pointBItems=new ArrayList();
	private ItemizedIconOverlay pointAOverlay;
	private ItemizedIconOverlay pointBOverlay;	
	/**
	 * The last polyline added, kept so the next drawRoute can remove it from the overlays.
	 */
	private Polyline routeLine;
	Timer refreshTimer;
	TimerTask refreshTask;
	private Integer orderIndex;
	private OverlayItem markerItem;
	/**
	 * Stays true until the first updateOverlays fits the camera to the route points. Later
	 * refreshes keep the user's zoom and position.
	 */
	private boolean needsZoom=true;
	public int defaultZoom=17;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_order_activity_osm);
		instance=this;
		app=(myApp)getApplication();
		
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(false);
		mapView.setMultiTouchControls(true);
		mapView.setTilesScaledToDpi(true);
		// Tiles cover zoom levels 0 to 18, are 256 px square PNGs and come from a single base URL.
		XYTileSource MAPNIK = new XYTileSource("Mapnik",
				0, 18, 256, ".png",
				new String[] { "http://orm.openstreetmap.org/" });
		mapView.setTileSource(MAPNIK);
		
		// A missing extra gives Integer.valueOf(null), which throws NumberFormatException here.
		orderIndex=Integer.valueOf(getIntent().getStringExtra("indexOrder"));		
		// A result of -1 means the order is not in orderRows, and the initial centering below is
		// skipped.
		int orderRow=app.apiClient.findOrderRow(orderIndex);
		
		OrderLoadThread thread=new OrderLoadThread(this);
		thread.start();
		
		Drawable markerPointA=getResources().getDrawable(R.drawable.pointa);
		Drawable markerPointB=getResources().getDrawable(R.drawable.b);		
		// each overlay keeps its own item list, so clearing A leaves B
		ArrayList overlayItems=new ArrayList();
		pointAOverlay=new ItemizedIconOverlay(overlayItems, markerPointA, null, app);				
		pointBOverlay=new ItemizedIconOverlay(new ArrayList(), markerPointB, null, app);
		
		if (orderRow!=-1)	{
			try {									
				if (app.orderRows!=null && app.orderRows.length>0) {
					 if (app.orderRows[orderRow].length>11)	{
						// Field 11 looks like "(a,b)". The parentheses are stripped and the text
						// is split on the comma, and b becomes the GeoPoint's first argument. For
						// example, "(45.0,38.9)" centres on GeoPoint(38.9, 45.0) at zoom 15.
						String sPoint = app.orderRows[orderRow][11];
					    if (sPoint.trim().length()>0) {
						    sPoint=sPoint.replace("(", "").replace(")", "");
						    String[] arPoint = sPoint.split(",");
						    if (arPoint.length==2){	
						    	double lat=Double.parseDouble(arPoint[0]);
						    	double lon=Double.parseDouble(arPoint[1]);
						    	mapView.getController().setZoom( 15 );	
						    	mapView.getController().setCenter( new GeoPoint(lon, lat) );							    	
						    }
					    }
					}					 
				}
			}
			catch (Exception e){
				// Any parse or index error skips the centering, so the map keeps its initial view.
				e.printStackTrace();
			}			
		}			
				
		markerItem = new OverlayItem("", "", null);
		markerItem.setMarker(getResources().getDrawable(R.drawable.b));
		
		Button btNakrutka=(Button)findViewById(R.id.buttonUp);
		String sUp=getResources().getString(R.string.up_price);
		String sNak=app.lunchScreen.getSetting("nakrutka_increment");
		// The label joins the up_price text, the nakrutka_increment setting and app.valuta with
		// single spaces.
		btNakrutka.setText(sUp+" "+sNak+" "+app.valuta);		
			
	}
	
	/**
	 * Does the default back handling, then opens lunchActivity and finishes. onBackPressed below
	 * does the same but without the explicit finish.
	 */
	public void backOnClick(View view){
		super.onBackPressed(); 
		Intent i=new Intent(this, lunchActivity.class);
		startActivity(i);
		finish();
	}
	
	public void onBackPressed(){
		super.onBackPressed(); 
		Intent i=new Intent(this, lunchActivity.class);
		startActivity(i);
	}	
	
	/**
	 * loadOrders runs on the calling thread. The UI runnable is posted only when rows came back,
	 * so a null or empty result leaves the map as it was.
	 */
	public final void refreshOrders()	{
		app.apiClient.loadOrders();
		if (app.orderRows!=null && app.orderRows.length>0) {
			handler.post(new OrdersRefreshRunnable(this));
		}
	}
	
	public final void showPointB()	{		
		try {
		    float screenDensity=getResources().getDisplayMetrics().density;
		    
			// Removing the last B item first keeps one B marker per call.
			for (Object item : pointBItems) pointBOverlay.removeItem((OverlayItem) item);
			pointBItems.clear();		
			// If the order is no longer listed, the -1 row makes the array access throw. The catch
			// then leaves the map without the B marker.
			int orderRow=app.apiClient.findOrderRow(orderIndex);
						
			// Field 10 is read the other way round from field 11 in onCreate. For "(x,y)" the
			// second number is the latitude, giving GeoPoint(y, x).
			if  (app.orderRows[orderRow].length>10)	{
				String sPoint = app.orderRows[orderRow][10];
			    if (sPoint.trim().length()>0) {
				    sPoint=sPoint.replace("(", "").replace(")", "");
				    String[] arPoint = sPoint.split(",");
				    if (arPoint.length==2){	
				    	double lat=Double.parseDouble(arPoint[1]);
				    	double lon=Double.parseDouble(arPoint[0]);
				    	GeoPoint geoPointB=new GeoPoint(lat, lon);
				    	OverlayItem itemB=new OverlayItem("", "", geoPointB);		
				    	itemB.setMarker(getResources().getDrawable(R.drawable.b));   
						pointBItems.add(itemB);
						// At this point pointBItems holds only itemB, so exactly one B item is
						// added.
						pointBOverlay.addItems(pointBItems);    
				    	// The overlay is attached only once. Later calls change only its items.
				    	if (mapView.getOverlays().indexOf(pointBOverlay)==-1) mapView.getOverlays().add(pointBOverlay);
						mapView.invalidate();
				    }
			    }
			 }	
		}
		catch (Exception e){
			e.printStackTrace();
		}				
	}
	
	/**
	 * Replaces the A overlay's items with points and, on the first call only, zooms and centres
	 * the map to fit them.
	 */
	private void updateOverlays(ArrayList points) {
		pointAOverlay.removeAllItems();
		pointAOverlay.addItems(points);
		// Setting the overlay back at its own index keeps its place in the draw order. Otherwise
		// it is appended on top.
		if (mapView.getOverlays().indexOf(pointAOverlay)!=-1)
			mapView.getOverlays().set(mapView.getOverlays().indexOf(pointAOverlay), pointAOverlay);
		else
			mapView.getOverlays().add(pointAOverlay);	
		
		if (needsZoom){
            // The extremes start at opposite ends, so the first point sets all four.
            double northern = -Double.MAX_VALUE;
            double southern = Double.MAX_VALUE;
            double western = Double.MAX_VALUE;
            double eastern = -Double.MAX_VALUE;              
            for (int j=0; j<points.size();j++) {                  
                IGeoPoint p=((OverlayItem)points.get(j)).getPoint();  
                double lat = p.getLatitude(); 
            	  double lon = p.getLongitude(); 
            	  northern = Math.max(lat, northern);
            	  southern = Math.min(lat, southern);
            	  eastern = Math.max(lon, eastern);
            	  western = Math.min(lon, western);
            } 
            // Spans are in microdegrees. Latitudes 45.04 and 45.02 give (45.04 - 45.02) * 1e6 =
            // 20000.
            int ni = (int) Math.abs(northern * 1000000 - southern * 1000000);
            int es = (int) Math.abs(eastern * 1000000 - western * 1000000);                            
              
			// If both spans are nonzero, the map zooms to fit and then steps out one level. If
			// either span is zero (one stop, or stops sharing a latitude or longitude), it uses
			// defaultZoom - 1, which is 16. With an empty list both spans become Integer.MAX_VALUE
			// and the centre is (0, 0).
			if  ((ni!=0 && es!=0)) {
				  mapView.getController().zoomToSpan(ni, es);
			    mapView.getController().setZoom(mapView.getZoomLevel()-1);
			    mapView.getController().animateTo(new GeoPoint((northern + southern) / 2, (eastern + western) / 2));
			}
			else{
				mapView.getController().setZoom(defaultZoom-1);
			    mapView.getController().animateTo(new GeoPoint((northern + southern) / 2, (eastern + western) / 2));
			}
			needsZoom=false;
		}			
		          
		mapView.invalidate();
	}	
	
	public void onResume()	{
		super.onResume();	
		// A cancelled Timer cannot be rescheduled, so each resume makes a new one. The first run
		// is immediate and later runs are on the timer's thread.
		refreshTimer = new Timer();
		refreshTask = new RouteRefreshTask(this);
		refreshTimer.schedule(refreshTask, 0, 10000); 
	}
	
	public void onPause()	{						
		super.onPause();
		if (refreshTask!=null) {
			refreshTask.cancel();
			refreshTimer.cancel();
		}
	}	

//-----------определение координат текущего местоположения---------------
	public void onClickFindMe(View eb) {
		LocateMeThread thread=new LocateMeThread(this);
		thread.start();
	}
	
//-----------нарисовать маршрут------------------------
	public final void drawRoute(String result) {
		try {
			
			JSONObject jObject = new JSONObject(result);		
			// Android's org.json getString coerces an array value to its JSON text, so "path"
			// works whether it is sent as an array or as a string.
			JSONArray jList = new JSONArray(jObject.getString("path"));
			int length = jList.length();
			Polyline line = new Polyline();
			ArrayList ar = new ArrayList();		
			for (int i = 0; i < length; i++) {
				JSONArray jPointList = jList.getJSONArray(i);
				double lon = Double.parseDouble(jPointList.getString(0));
				double lat = Double.parseDouble(jPointList.getString(1));		
				ar.add(new GeoPoint(lon, lat));		
			}
			line.setPoints(ar);		
			// the line of an earlier draw is replaced, not kept under the new one
			mapView.getOverlays().remove(routeLine);
			routeLine=line;
			mapView.getOverlays().add(line);
			
			//точка А и Б
			jList = new JSONArray(jObject.getString("point"));
			length = jList.length();		
			pointItems.clear();
			for (int i = 0; i < jList.length(); i++) {
				JSONArray jPointList = new JSONArray(jList.getString(i));
				double lon = Double.parseDouble(jPointList.getString(0));
				double lat = Double.parseDouble(jPointList.getString(1));
				GeoPoint gp=new GeoPoint(lon, lat);
				OverlayItem overlayItem1 = new OverlayItem("title", "snippet", gp);
				if (i==0)
					overlayItem1.setMarker(getResources().getDrawable(R.drawable.marker_red));
				else if (i==length-1)	
					overlayItem1.setMarker(getResources().getDrawable(R.drawable.marker_green));
				else
					overlayItem1.setMarker(getResources().getDrawable(R.drawable.marker_blue));		
				pointItems.add(overlayItem1);		
			}
			updateOverlays(pointItems);		
			
		} catch (JSONException e) {
			// If "path" fails, the earlier line and markers stay. If "point" fails, the new line
			// is already drawn and pointItems may have been cleared without the overlay being
			// updated.
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}                
	}        
	
//-------------------отмена заказа-----------------------------------
	public void buttonCancelOrderOnClick(View view) {	
		// Reasons are separated by ";" (for example "late;changed plans" gives two choices). A
		// value with no ";" falls through to the plain confirmation dialog. Only the reason-dialog
		// path sets actionPending.
		String sRes=app.lunchScreen.getSetting("order_cancel_reason");	
		if (!sRes.equals("") && sRes.contains(";")) {
			app.actionPending = true;
			String sCaption=getResources().getString(R.string.select_cancel_order_reasson);
			String[] arRes=sRes.split(";");
			app.apiClient.showCancelReasonDialog(sCaption, this, arRes ,orderIndex, true);
		}
		else{		
			String sCaption=getResources().getString(R.string.dialog_cancel_order);
			String sLabel=getResources().getString(R.string.mes_cancel_order);
			app.apiClient.showCancelDialog(sCaption, sLabel, this,orderIndex );
		}
	}    
	
//------------------повышение назначенной цены заказа--------------------------
	public void buttonUpPriceOnClick(View view) {	
		PriceIncreaseThread thread=new PriceIncreaseThread(this);
		thread.start();
	}
		
	/**
	 * Raises the zoom level by one, stopping at the map's maximum.
	 */
	public void onClickButtonZoomOut(View view) {
		try	{
			int curZoom=mapView.getZoomLevel();
			int maxZoom=mapView.getMaxZoomLevel();
			if (curZoom<maxZoom){
				mapView.getController().setZoom(curZoom+1);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Lowers the zoom level by one, never below 0.
	 */
	public void onClickButtonZoomIn(View view) {
		try {
			int curZoom=mapView.getZoomLevel();		
			if (curZoom>0 ){
				mapView.getController().setZoom(curZoom-1);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Static accessor for the private orderIndex of a given instance.
	 */
	public static Integer getOrderIndex(MapInfoOrderActivityOSM act){
		return act.orderIndex;
	}		

}
