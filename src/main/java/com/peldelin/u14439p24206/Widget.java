/*
 * Holds one plug-in's settings as a Serializable value, so a whole Widget can travel as an intent
 * extra, as the map tests pass it under "Widget".
 */
package com.peldelin.u14439p24206;

import java.io.Serializable;

/**
 * A plug-in's place in the app: its order, its XML data and the folder it caches into.
 */
public class Widget implements Serializable {
	private static final long serialVersionUID = 1L;

	private int order;
	private String pluginXmlData;
	private String cachePath;

	public Widget(int order, String pluginXmlData, String cachePath) {
		this.order = order;
		this.pluginXmlData = pluginXmlData;
		this.cachePath = cachePath;
	}

	public int getOrder() {
		return order;
	}

	public String getPluginXmlData() {
		return pluginXmlData;
	}

	public String getCachePath() {
		return cachePath;
	}
}
