/*
 * Serializable value passed in the "posts" extra; every field starts as "" rather than null, which
 * MediaPlugin relies on when it tests url.
 */
package com.peldelin.u14439p24206.embedded.MediaPlugin;

import java.io.Serializable;

/**
 * One media post: a video (url), an audio stream (astrm) and a local cover image (pathcover).
 */
public class PostItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title = "";
	public String description = "";
	public String url = "";
	public String astrm = "";
	public String pathcover = "";
}
