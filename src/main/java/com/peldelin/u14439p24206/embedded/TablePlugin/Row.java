/*
 * Immutable value for one table row, which TableXmlParser builds from a row's title, description
 * and url texts, each "" when absent.
 */
package com.peldelin.u14439p24206.embedded.TablePlugin;

/**
 * One row of the table: its title, and the page (url) or HTML (description) that it opens.
 */
public class Row {
	private String title;
	private String description;
	private String url;

	public Row(String title, String description, String url) {
		this.title = title;
		this.description = description;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}
}
