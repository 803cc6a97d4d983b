/*
 * Fetches a URL into a file on a new thread for each start call and reports to the callback from
 * that thread: first that it started, then either success or failure with the exception's message.
 * The status moves from NOT_DOWNLOADED to SUCCESS or FAILED and is set before the matching
 * callback runs, so a callback that reads getStatus sees the outcome.
 */
package com.peldelin.u14439p24206;

import java.net.URL;

/**
 * Downloads a URL to a file path on a worker thread and reports to its callback.
 */
public class DownloadHelper {
	private String url;
	private String filePath;
	private DownloadHelperCallback callback;
	/**
	 * Volatile because the download thread writes it while other threads read it.
	 */
	private volatile DownloadStatus status = DownloadStatus.NOT_DOWNLOADED;

	public DownloadHelper(String url, String filePath, DownloadHelperCallback callback) {
		this.url = url;
		this.filePath = filePath;
		this.callback = callback;
	}

	public void start() {
		new Thread() {
			public void run() {
				callback.DownloadHelperCallbackStarted(DownloadHelper.this);
				try {
					Utils.streamToFile(new URL(url).openStream(), filePath);
				}
				catch(Exception e) {
					status = DownloadStatus.FAILED;
					callback.DownloadHelperCallbackFailed(DownloadHelper.this, e.getMessage());
					return;
				}
				status = DownloadStatus.SUCCESS;
				callback.DownloadHelperCallbackSuccess(DownloadHelper.this);
			}
		}.start();
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public String getFilePath() {
		return filePath;
	}
}
