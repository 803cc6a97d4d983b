/*
 * Holds one feed item's raw texts, which the feed handler fills through package-private setters,
 * and formats them for display: a plain-text announce, a reformatted date and whether there is an
 * image.
 */
package com.peldelin.u14439p24206.embedded.NewsPlugin;

import android.graphics.Color;
import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One item of an RSS feed.
 */
public class EntityItem {
	/**
	 * The RSS date layout. Parsing with Locale.US keeps English day and month names readable
	 * whatever the device locale.
	 */
	private static final String RSS_DATE = "EEE, dd MMM yyyy HH:mm:ss Z";

	private String title = "";
	private String description = "";
	private String pubdate = "";
	private String imageUrl = "";

	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	void setDescription(String description) {
		this.description = description;
	}

	void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Dark, for the light rows of the feed.
	 */
	public int getTextColor() {
		return Color.BLACK;
	}

	/**
	 * The description as plain text, at most n characters.
	 */
	public String getAnnounce(int n) {
		String text = Html.fromHtml(description).toString().trim();
		// n must not be negative; with n = 5, "Hello world" becomes "Hello".
		return text.length() > n ? text.substring(0, n) : text;
	}

	/**
	 * The date as the feed writes it when format is empty, else in that format.
	 */
	public String getPubdate(String format) {
		if(format.length() == 0)
			return pubdate;
		try {
			// A new formatter is built on every call. If the stored date does not match RSS_DATE,
			// or format is not a valid pattern, the catch returns the stored text unchanged.
			return new SimpleDateFormat(format, Locale.US).format(new SimpleDateFormat(RSS_DATE, Locale.US).parse(pubdate));
		}
		catch(Exception e) {
			return pubdate;
		}
	}

	public boolean hasImage() {
		return imageUrl.length() > 0;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * No local copy of a feed image is kept, so the adapter loads it from its URL.
	 */
	public String getImagePath() {
		return "";
	}
}
