/*
 * Pairs a map position with the texts shown for it; each text stays "" until it is set.
 */
package com.peldelin.u14439p24206.embedded.MapPlugin;

import com.google.android.maps.GeoPoint;

/**
 * A point on the map with the texts that its pin opens.
 */
public class MapLocation {
	private GeoPoint point;
	private String title = "";
	private String subtitle = "";
	private String description = "";

	public MapLocation(double latitude, double longitude) {
		// GeoPoint takes whole microdegrees. The int cast truncates toward zero, so longitude 2.35
		// becomes 2350000.
		point = new GeoPoint((int)(latitude * 1e6), (int)(longitude * 1e6));
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
