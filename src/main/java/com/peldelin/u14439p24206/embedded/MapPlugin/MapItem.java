/*
 * Immutable holder for one parsed location: three texts and a position given as decimal latitude
 * and longitude. Nothing changes after construction.
 */
package com.peldelin.u14439p24206.embedded.MapPlugin;

/**
 * One location as the widget's XML gives it.
 */
public class MapItem {
	private String title;
	private String subtitle;
	private String description;
	private double latitude;
	private double longitude;

	public MapItem(String title, String subtitle, String description, double latitude, double longitude) {
		this.title = title;
		this.subtitle = subtitle;
		this.description = description;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDescription() {
		return description;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
