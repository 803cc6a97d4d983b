/*
 * Describes one image for the images plug-in; it is Serializable so a list of them can pass
 * through the "images" extra.
 */
package com.peldelin.u14439p24206.embedded.ImagesPlugin;

import java.io.Serializable;

/**
 * One image to show: its URL, whether its cached copy is to be fetched again, and its local file.
 */
public class ImageTitleDisc implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private boolean refresh;
	/**
	 * Stays "" until setPathFile records the local copy, and getImage returns whatever is here.
	 */
	private String pathFile = "";
	private boolean downloaded = false;

	public ImageTitleDisc(String url, boolean refresh) {
		this.url = url;
		this.refresh = refresh;
	}

	public String getUrl() {
		return url;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setPathFile(String pathFile) {
		this.pathFile = pathFile;
	}

	/**
	 * The local file path of the image.
	 */
	public String getImage() {
		return pathFile;
	}

	public void fileDownload() {
		downloaded = true;
	}
}
