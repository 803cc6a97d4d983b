/*
 * Keeps the parsed table root between calls, so setData must come before parse. setData also
 * writes the title and background into TablePlugin's static fields, which every TableXmlParser
 * shares.
 */
package com.peldelin.u14439p24206.embedded.TablePlugin;

import android.util.Log;

import com.peldelin.u14439p24206.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * Reads the table's XML. setData reads the cover, and the title and background into TablePlugin;
 * parse returns the rows.
 */
public class TableXmlParser {
	private Element table = null;
	private String cover = "";

	public void setData(String data) {
		try {
			table = Utils.parseXml(data);
		}
		catch(Exception e) {
			Log.w("TableXmlParser", e);
			// On bad XML table stays null: cover and TablePlugin's fields keep their earlier
			// values, and parse returns an empty list.
			return;
		}
		cover = Utils.getText(table, "cover");
		TablePlugin.title = Utils.getText(table, "title");
		TablePlugin.background = Utils.getText(table, "background");
	}

	public String getCover() {
		return cover;
	}

	public ArrayList<Row> parse() {
		ArrayList<Row> rows = new ArrayList<Row>();
		if(table == null)
			return rows;
		NodeList list = table.getElementsByTagName("row");
		for(int i = 0; i < list.getLength(); i++) {
			Element row = (Element)list.item(i);
			rows.add(new Row(Utils.getText(row, "title"), Utils.getText(row, "description"), Utils.getText(row, "url")));
		}
		return rows;
	}
}
