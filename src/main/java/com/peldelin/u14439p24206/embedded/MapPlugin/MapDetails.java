/*
 * Shows a map location's details in a full-screen WebView, titled with the passed title. The
 * description extra is loaded as a web page when it parses as a URL, and as inline HTML otherwise.
 * An empty description closes the activity at once. A progress dialog stays up until the page
 * finishes loading, and a load error shows a toast and then finishes the activity five seconds
 * later through the handler.
 */
package com.peldelin.u14439p24206.embedded.MapPlugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URL;

public class MapDetails extends Activity {

	private ProgressDialog progressDialog = null;
	private final int FINISH_ACTIVITY = 0;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent currentIntent = getIntent();
		Bundle store = currentIntent.getExtras();
		String title = store.getString("title");
		String description = store.getString("description");
		
		if(description.length() == 0) {
			finish();
			return;
		}
		
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.clearHistory();
		
		setContentView(webView);
		setTitle(title);
		
		progressDialog = ProgressDialog.show(this, null, "Loading...", true);
		
		webView.setWebViewClient(new WebViewClient() {		
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(MapDetails.this, "Cannot open Wep page: " + description, Toast.LENGTH_LONG).show();
				// The delay leaves the toast readable before the activity closes.
				handler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 5000);
		     }
			
			public void onPageFinished (WebView view, String url) {
				progressDialog.dismiss();
			}
			
			// Returning false keeps link navigation inside this WebView instead of handing it to
			// another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		         return false;
		    }
		});
		
		try {
			// a valid URL is loaded as a page, anything else as HTML content
			new URL(description);
			
			// Overview mode with a wide viewport fits a full web page to the screen width.
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.loadUrl(description);
		}
		catch(Exception e) {
			webView.loadData(description, "text/html", "utf-8");
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case FINISH_ACTIVITY: {
					progressDialog.dismiss();
					finish();
					break;
				}
			}
		}
	};
}
