/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that no package
 * registry serves: only the members this project calls.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Turns points into the view's pixels and back, in the Web Mercator projection: at zoom z the
 * world is 256 * 2^z pixels wide, and the map's centre is the view's centre.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double pixelsPerDegree(int zoom) {
		return 256.0 * (1 << zoom) / 360;
	}

	private static double worldX(int longitudeE6, int zoom) {
		return (longitudeE6 / 1e6 + 180) * pixelsPerDegree(zoom);
	}

	private static double worldY(int latitudeE6, int zoom) {
		double latitude = Math.toRadians(latitudeE6 / 1e6);
		double mercator = Math.log(Math.tan(Math.PI / 4 + latitude / 2));
		return (180 - Math.toDegrees(mercator)) * pixelsPerDegree(zoom);
	}

	public Point toPixels(GeoPoint in, Point out) {
		if(out == null)
			out = new Point();
		int zoom = mapView.zoom;
		out.x = (int)Math.round(worldX(in.getLongitudeE6(), zoom) - worldX(mapView.center.getLongitudeE6(), zoom) + mapView.getWidth() / 2.0);
		out.y = (int)Math.round(worldY(in.getLatitudeE6(), zoom) - worldY(mapView.center.getLatitudeE6(), zoom) + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		int zoom = mapView.zoom;
		double worldX = worldX(mapView.center.getLongitudeE6(), zoom) + x - mapView.getWidth() / 2.0;
		double worldY = worldY(mapView.center.getLatitudeE6(), zoom) + y - mapView.getHeight() / 2.0;
		double mercator = Math.toRadians(180 - worldY / pixelsPerDegree(zoom));
		double latitude = Math.toDegrees(2 * Math.atan(Math.exp(mercator)) - Math.PI / 2);
		double longitude = worldX / pixelsPerDegree(zoom) - 180;
		return new GeoPoint((int)Math.round(latitude * 1e6), (int)Math.round(longitude * 1e6));
	}
}
