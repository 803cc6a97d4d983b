/*
 * Shows the locations from a widget's plugin XML as a map overlay and can briefly jump to the
 * user's GPS position. onCreate reads the serialized Widget, fails early when it or its XML data
 * is missing, registers for GPS updates and parses the XML on a background thread. The parse
 * result is handed to the UI thread by posting INITIALIZATION_SUCCESS, which runs
 * setDataOnGoogleMap. All screen changes go through the handler message codes, and getMapLocations
 * and getUserLocation expose the shared state to other classes.
 */
package com.peldelin.u14439p24206.embedded.MapPlugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.peldelin.u14439p24206.R;
import com.peldelin.u14439p24206.Widget;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;

public class MapPlugin extends MapActivity implements LocationListener {

	MapView mapView = null;
	private Widget widget = null;
	private LocationManager locationManager = null;
	private ProgressDialog progressDialog = null;
	private String title = "";
	private ArrayList<MapItem> items = new ArrayList<MapItem>();
	private ArrayList<MapLocation> locations = new ArrayList<MapLocation>();
	private MapLocation userLocation = null;
	private boolean isGPS = false;
	/**
	 * Map center saved by drawUserLocation so removeUserLocation can return to it.
	 */
	private GeoPoint mapCenter = null;
	private String cachePath = "";
	
	//handler msg what
	private final int INITIALIZATION_FAILED = 0;
	private final int INITIALIZATION_SUCCESS = 1;
	private final int NO_GPS_SERVICE = 2;
	private final int REMOVE_USER_LOCATION = 3;
	private final int DRAW_USER_LOCATION = 4;
	private final int NO_INTERNET_CONNECTION = 5;
	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.map_main);		
		mapView = (MapView)findViewById(R.id.map_view);
		mapView.getController().setZoom(14);		
		
		/**
		 * Get data
		 */
		Intent currentIntent = getIntent();
		
		Bundle store = currentIntent.getExtras();
		widget = (Widget)store.getSerializable("Widget");
		
		if(widget == null) {
			// Posted with a delay instead of handled inline, so the toast and the later finish run
			// from the message loop after onCreate returns.
			handler.sendEmptyMessageDelayed(INITIALIZATION_FAILED, 100);
		}
		else if(widget.getPluginXmlData().length() == 0) {
			handler.sendEmptyMessageDelayed(INITIALIZATION_FAILED, 100);
		}
		else { 
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			
			if(ni == null || !ni.isConnectedOrConnecting()) {
				// Only a toast is shown; initialization continues without a connection.
				handler.sendEmptyMessage(NO_INTERNET_CONNECTION);
			}
			
			cachePath = widget.getCachePath() + "/map-" + widget.getOrder();
			
			progressDialog = ProgressDialog.show(this, null, "Loading...", true);
			
			/**
			 * Initialize location manager
			 */
			try {
				locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				// Zero minimum time and distance request every fix. isGPS is set only if
				// registration did not throw.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				isGPS = true;
				Log.d("GPS", "GPS service enabled");
			}
			catch(Exception e) {
				Log.w("GPS", e);
			}
			
			new Thread() {
				public void run() {	
					EntityParser parser = new EntityParser(widget.getPluginXmlData());
					parser.parse();
					
					// title and items are written on this thread before the message is sent, so
					// the UI thread reads them only after they are assigned.
					title = parser.getTitle().length() > 0 ? parser.getTitle() : "Google Map";
					items = parser.getItems();
					
					handler.sendEmptyMessage(INITIALIZATION_SUCCESS);
				}
			}.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		if(locationManager != null)
			locationManager.removeUpdates(this);
		super.onDestroy();
	}
	
	/** 
	 * Draw all the location on google map
	 */
	private void setDataOnGoogleMap() {				
		// Bounds are in microdegrees and start inverted (latitude 81° and -81°, longitude 181° and
		// -181°), so points inside those ranges narrow them.
		int minLatitude = 81000000; 
		int maxLatitude = -81000000;
		int minLongitude = 181000000;
		int maxLongitude = -181000000;
		
		for(MapItem item : items) {				
			MapLocation location = new MapLocation(item.getLatitude(), item.getLongitude());
			location.setTitle(item.getTitle());
			location.setSubtitle(item.getSubtitle());
			location.setDescription(item.getDescription());
			
			locations.add(location);
			
			// Degrees are truncated to microdegrees: 48.8566 becomes 48856600.
			int latitude = (int)(item.getLatitude() * 1e6);
			int longitude = (int)(item.getLongitude() * 1e6);			
			
			// A point with a zero coordinate is still drawn but is left out of the bounds used for
			// zooming.
			if((latitude != 0) && (longitude != 0)) {				
				if(minLatitude > latitude)
					minLatitude = latitude;
								
				if(maxLatitude < latitude)
					maxLatitude = latitude;
				
				if(minLongitude > longitude)
					minLongitude = longitude;
					
				if(maxLongitude < longitude)
					maxLongitude = longitude;
			}
		}
		
		Button button = (Button)findViewById(R.id.user_location);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The user position is shown only when GPS registered and a fix has arrived since
				// the last removeUserLocation.
				if((isGPS) && (userLocation != null))
					handler.sendEmptyMessage(DRAW_USER_LOCATION);
				else {
					handler.sendEmptyMessage(NO_GPS_SERVICE);
				}
			}
		});
				
		mapView.setEnabled(true);
		mapView.setClickable(true);
				
		if(locations.size() > 1) {
			// With several points the map zooms to fit their span and centers on its midpoint:
			// latitudes 48000000 and 50000000 give a span of 2000000 and a center of 49000000.
			mapView.getController().zoomToSpan(maxLatitude-minLatitude, maxLongitude-minLongitude);
			mapView.getController().animateTo(new GeoPoint((maxLatitude+minLatitude)/2, (maxLongitude+minLongitude)/2));
		}
		else {
			// One point, or none, falls back to the fixed zoom 14 set in onCreate.
			mapView.getController().setZoom(14);
			
			if(locations.size() == 1) {
				mapView.getController().animateTo(locations.get(0).getPoint());		
			}
		}
		
		ZoomControls zoomControls = (ZoomControls)findViewById(R.id.layout_zoom);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
		      public void onClick(View v) {
		    	mapView.getController().zoomIn();  			    	  
		      }
		});
		
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
		      public void onClick(View v) {
		    	mapView.getController().zoomOut();	    	  
		      }    	  
		});
		
		/**
		 * Add the locations overlay
		 */
		Overlay overlay = new MapLocationOverlay(this);
		mapView.getOverlays().add(overlay);		
		
		if(locations.size() == 1)
			mapView.getController().setCenter(locations.get(0).getPoint());
		
		progressDialog.dismiss();
	}
	
	private void drawUserLocation() {				
		mapCenter = mapView.getMapCenter();
		
		// The overlays are rebuilt from scratch so the new overlay sees the current userLocation.
		mapView.getOverlays().clear();
		
		Overlay overlay = new MapLocationOverlay(this);
		mapView.getOverlays().add(overlay);		
		goToPoint(userLocation.getPoint());	
		
		// The user position is shown for ten seconds, then the previous view comes back.
		handler.sendEmptyMessageDelayed(REMOVE_USER_LOCATION, 10000);
	}
	
	private void removeUserLocation() {
		// Clearing the fix means the button reports no GPS until the next location update.
		userLocation = null;
		
		mapView.getOverlays().clear();
		
		Overlay overlay = new MapLocationOverlay(this);
		mapView.getOverlays().add(overlay);		
		goToPoint(mapCenter);
	}
	
	/**
	 * Opens MapDetails with the title and description of the tapped location; MapDetails closes at
	 * once if the description is empty.
	 */
	public void openLocationDetails(String title, String description) {
		Intent details = new Intent(this, MapDetails.class);
		Bundle store = new Bundle();
		
		store.putString("title", title);
		store.putString("description", description);
		
		details.putExtras(store);
		
		startActivity(details);
	}
	
	/**
	 * MapActivity requires this; no route is ever drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	public ArrayList<MapLocation> getMapLocations() {
		return locations;
	}
	
	public MapLocation getUserLocation() {
		return userLocation;
	}
	
	private void goToPoint(GeoPoint point) {
		mapView.getController().animateTo(point);
	}
	public void onLocationChanged(Location location) {
		if(location != null) {	
			// Each fix replaces the previous one; the subtitle shows the coordinates as floats.
			userLocation = new MapLocation(location.getLatitude(), location.getLongitude());
			userLocation.setTitle("My Location");
			userLocation.setSubtitle("Lat: " + (float)location.getLatitude() + 
									 " Lng: " + (float)location.getLongitude());
		}
	}
	public void onProviderDisabled(String provider) {}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	/**
	 * handle message
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			switch(msg.what) {
				case INITIALIZATION_FAILED: {
					Toast.makeText(MapPlugin.this, "Cannot initialize GoogleMap plugin.", Toast.LENGTH_LONG).show();
					
					// finish runs five seconds later so the toast stays visible first.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, 5000);
					
					break;
				}
				case NO_INTERNET_CONNECTION: {
					Toast.makeText(MapPlugin.this, "Cannot establish Internet connection. Google map is not available", Toast.LENGTH_LONG).show();
					
					new Handler().postDelayed(new Runnable() {
						public void run() {
						}
					}, 5000);
					
					break;					
				}	
				case INITIALIZATION_SUCCESS: {
					setDataOnGoogleMap();
					break;
				}
				case NO_GPS_SERVICE: {
					Toast.makeText(MapPlugin.this, "GPS service is not available.", Toast.LENGTH_LONG).show();
					
					new Handler().postDelayed(new Runnable() {
						public void run() {
						}
					}, 5000);
					
					break;
				}
				case REMOVE_USER_LOCATION: {
					removeUserLocation();
					break;
				}
				case DRAW_USER_LOCATION: {
					drawUserLocation();
					break;
				}
			}
		}
	};
	
	
	
}
