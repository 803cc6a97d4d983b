/*
 * Draws over a MapView using positions from MapPlugin: a red pin for each of its locations and,
 * when one is set, the user's marker on top. Tap detection reuses the rectangle used for drawing,
 * so only a pin's drawn area responds to a tap.
 */
package com.peldelin.u14439p24206.embedded.MapPlugin;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.peldelin.u14439p24206.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Draws a pin for each of the plug-in's locations and a marker for the user's location; a tap on a
 * pin opens that location's details.
 */
public class MapLocationOverlay extends Overlay {
	private MapPlugin mapPlugin;
	private Drawable pin;
	private Drawable position;

	public MapLocationOverlay(MapPlugin mapPlugin) {
		this.mapPlugin = mapPlugin;
		pin = mapPlugin.getResources().getDrawable(R.drawable.map_pin_red);
		position = mapPlugin.getResources().getDrawable(R.drawable.currentpos);
	}

	/**
	 * Where the drawable stands on the screen: its bottom centre on the location.
	 */
	private Rect getBounds(MapView mapView, GeoPoint point, Drawable drawable) {
		// Width is split as width / 2 to the left and the rest to the right, so an odd width keeps
		// its full size: width 21 at x 100 spans 90 to 111.
		Point pixels = mapView.getProjection().toPixels(point, null);
		int width = drawable.getIntrinsicWidth();
		return new Rect(pixels.x - width / 2, pixels.y - drawable.getIntrinsicHeight(), pixels.x + width - width / 2, pixels.y);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the non-shadow pass draws, so each pin is drawn once per frame.
		if(shadow)
			return;
		for(MapLocation location : mapPlugin.getMapLocations()) {
			// One Drawable serves every pin, so its bounds are reset before each draw.
			pin.setBounds(getBounds(mapView, location.getPoint(), pin));
			pin.draw(canvas);
		}
		MapLocation userLocation = mapPlugin.getUserLocation();
		if(userLocation != null) {
			position.setBounds(getBounds(mapView, userLocation.getPoint(), position));
			position.draw(canvas);
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		for(MapLocation location : mapPlugin.getMapLocations()) {
			// The first location in list order whose pin holds the tap wins; returning false
			// passes taps elsewhere on to the map.
			if(getBounds(mapView, location.getPoint(), pin).contains(tap.x, tap.y)) {
				mapPlugin.openLocationDetails(location.getTitle(), location.getDescription());
				return true;
			}
		}
		return false;
	}
}
