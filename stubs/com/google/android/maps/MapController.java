/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that no package
 * registry serves: only the members this project calls.
 */
package com.google.android.maps;

/**
 * Moves and zooms its MapView, at once.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}

	public boolean zoomIn() {
		int zoom = mapView.zoom;
		return setZoom(zoom + 1) != zoom;
	}

	public boolean zoomOut() {
		int zoom = mapView.zoom;
		return setZoom(zoom - 1) != zoom;
	}

	/**
	 * Takes the largest zoom at which the spans, in micro-degrees, fit in the view, the latitude
	 * taken as at the equator.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while(zoom > MapView.MIN_ZOOM && (Projection.pixelsPerDegree(zoom) * latSpanE6 / 1e6 > mapView.getHeight()
				|| Projection.pixelsPerDegree(zoom) * lonSpanE6 / 1e6 > mapView.getWidth()))
			zoom--;
		setZoom(zoom);
	}

	public void animateTo(GeoPoint point) {
		// Jumps straight to the point, unlike the Maps add-on, which pans there in an animation.
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}
}
