/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that no package
 * registry serves: only the members this project calls.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map that may take taps.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Returns true when the overlay handled the tap at that point.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
