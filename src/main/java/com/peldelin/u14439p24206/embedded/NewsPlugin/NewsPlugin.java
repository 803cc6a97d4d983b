/*
 * Fetches and parses the feed with FeedParser on a worker thread, then posts back through a
 * Handler made in onCreate to give the list its FeedAdapter on the main thread.
 */
package com.peldelin.u14439p24206.embedded.NewsPlugin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.peldelin.u14439p24206.R;

import java.util.ArrayList;

/**
 * Lists the items of the RSS feed at the "url" extra.
 */
public class NewsPlugin extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_main);

		final ListView feed = (ListView)findViewById(R.id.feed);
		final String url = getIntent().getStringExtra("url");
		final Handler handler = new Handler();

		// The network read stays off the main thread; only setting the adapter happens on it.
		new Thread() {
			public void run() {
				final ArrayList<EntityItem> items = new FeedParser(url).parseFeed();
				handler.post(new Runnable() {
					public void run() {
						feed.setAdapter(new FeedAdapter(NewsPlugin.this, R.layout.feed_item, items));
					}
				});
			}
		}.start();
	}
}
