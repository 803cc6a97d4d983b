/*
 * Shows one table row's content in a WebView. If the "url" extra is non-empty, that page is
 * loaded; otherwise the "description" extra is rendered as HTML under the "title" extra. For URL
 * pages the title reads "Loading..." until progress reaches 100, then the page's own title
 * replaces it. Back steps through the WebView history before leaving.
 */
package com.peldelin.u14439p24206.embedded.TablePlugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldelin.u14439p24206.R;

public class TablePlWebView extends Activity {

	private WebView webView;
	private String url;
	private boolean isurl = false;
	private String htmlstr;
	private String title;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.embedded_table_webview);

		webView = (WebView)findViewById(R.id.embedded_table_webView);
		webView.getSettings().setJavaScriptEnabled(true);


		url = getIntent().getStringExtra("url");
		htmlstr = getIntent().getStringExtra("description");
		title = getIntent().getStringExtra("title");
		// Both the url and description extras must be present, since equalsIgnoreCase is called on
		// them directly.
		if(!url.equalsIgnoreCase("")){
			isurl = true;
			webView.loadUrl(url);
			webView.setWebViewClient(new webViewClient());

			setTitle("Loading...");
			webView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int progress){

					if(progress == 100){						
						settitle(title);
					}
				}
			});
		}
		else if(!htmlstr.equalsIgnoreCase("")){
			webView.loadData(htmlstr, "text/html", "utf-8");
			setTitle(title);
		}


	}

	/**
	 * Uses the WebView's page title; the argument is not read.
	 */
	private void settitle(String title) {
		String str = webView.getTitle();
		setTitle(str);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(isurl){
			if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()){
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);


	}
	/**
	 * Returning true keeps every followed link inside this same WebView.
	 */
	private class webViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view,String url){
			view.loadUrl(url);
			return true;
		}
	}
}
