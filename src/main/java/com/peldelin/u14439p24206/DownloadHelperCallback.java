/*
 * Listener interface through which a DownloadHelper reports its start, its failure with a message,
 * and its success.
 */
package com.peldelin.u14439p24206;

public interface DownloadHelperCallback {
	
	public void DownloadHelperCallbackStarted(DownloadHelper dHelper);

	public void DownloadHelperCallbackFailed(DownloadHelper dHelper, String message);
	
	public void DownloadHelperCallbackSuccess(DownloadHelper dHelper);
	
}
