/*
 * A SAX handler that starts an EntityItem at each item element, stores the buffered text into it
 * at each end tag, and adds it to the list when the item closes. Elements outside any item, such
 * as the channel's title, are ignored because item is then null.
 */
package com.peldelin.u14439p24206.embedded.NewsPlugin;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Collects the items of an RSS 2.0 feed: title, description, pubDate and an image enclosure.
 */
public class FeedHandler extends DefaultHandler {
	private ArrayList<EntityItem> items = new ArrayList<EntityItem>();
	private EntityItem item = null;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Cleared at every start tag, because characters may arrive in several chunks per element
		// and must collect only the current element's text.
		text.setLength(0);
		// Matches on localName, which SAX fills only when the parser is namespace-aware.
		if(localName.equals("item")) {
			item = new EntityItem();
		}
		else if(item != null && localName.equals("enclosure")) {
			String type = attributes.getValue("type");
			if(type != null && type.startsWith("image/"))
				item.setImageUrl(attributes.getValue("url"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if(item == null)
			return;
		String value = text.toString().trim();
		if(localName.equals("item")) {
			items.add(item);
			item = null;
		}
		else if(localName.equals("title"))
			item.setTitle(value);
		else if(localName.equals("description"))
			item.setDescription(value);
		else if(localName.equals("pubDate"))
			item.setPubdate(value);
	}

	public ArrayList<EntityItem> getItems() {
		return items;
	}
}
