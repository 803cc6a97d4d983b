/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that no package
 * registry serves: only the members this project calls. It keeps the map's state, draws its
 * overlays and hands taps to them, but draws no map tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A map: its centre, its zoom (1 to 21) and the overlays drawn over it.
 */
public class MapView extends View {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = MIN_ZOOM;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each overlay is drawn once, with shadow false, whereas the add-on draws a shadow pass
		// first.
		for(Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	/**
	 * A tap goes to the overlays, the top one first, until one handles it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = projection.fromPixels((int)event.getX(), (int)event.getY());
			for(int i = overlays.size() - 1; i >= 0; i--) {
				if(overlays.get(i).onTap(point, this))
					return true;
			}
		}
		return isEnabled();
	}
}
