/*
 * Parses a map widget's XML into a title and a list of MapItem values. Each call to parse appends
 * to the same list, so it should run once, before the getters are read; until then they return ""
 * and an empty list.
 */
package com.peldelin.u14439p24206.embedded.MapPlugin;

import android.util.Log;

import com.peldelin.u14439p24206.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * Reads the map widget's XML: the map's title and each location.
 */
public class EntityParser {
	private String xmlData;
	private String title = "";
	private ArrayList<MapItem> items = new ArrayList<MapItem>();

	public EntityParser(String xmlData) {
		this.xmlData = xmlData;
	}

	public void parse() {
		try {
			Element map = Utils.parseXml(xmlData);
			title = Utils.getText(map, "title");

			NodeList locations = map.getElementsByTagName("location");
			// getElementsByTagName finds locations at any depth, in document order. A missing or
			// non-numeric latitude or longitude throws NumberFormatException, which ends the loop,
			// and the locations added before it are kept.
			for(int i = 0; i < locations.getLength(); i++) {
				Element location = (Element)locations.item(i);
				items.add(new MapItem(Utils.getText(location, "title"), Utils.getText(location, "subtitle"),
						Utils.getText(location, "description"),
						Double.parseDouble(Utils.getText(location, "latitude")),
						Double.parseDouble(Utils.getText(location, "longitude"))));
			}
		}
		catch(Exception e) {
			Log.w("EntityParser", e);
		}
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<MapItem> getItems() {
		return items;
	}
}
