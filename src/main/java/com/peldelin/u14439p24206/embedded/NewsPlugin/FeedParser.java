/*
 * Fetches an XML feed from a URL and parses it as UTF-8 with FeedHandler, returning that handler's
 * items.
 */
package com.peldelin.u14439p24206.embedded.NewsPlugin;

import android.util.Xml;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class FeedParser {

	private URL feedUrl = null;
	
	FeedParser(){ }
	
	FeedParser(String feedUrl) { 
		try { 
			this.feedUrl = new URL(feedUrl);
		}
		catch (MalformedURLException e) {}
	}
	
	public ArrayList<EntityItem> parseFeed() {
		FeedHandler feedHandler = new FeedHandler();
		// A URL left null by either constructor, or an unreachable one, fails here and is caught,
		// so parseFeed returns whatever FeedHandler collected before the failure.
		try (InputStream is = this.feedUrl.openStream()) {
			Xml.parse(is, Xml.Encoding.UTF_8, feedHandler);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return feedHandler.getItems();
	}
}
