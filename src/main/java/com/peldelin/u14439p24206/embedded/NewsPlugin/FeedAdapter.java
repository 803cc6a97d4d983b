package com.peldelin.u14439p24206.embedded.NewsPlugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldelin.u14439p24206.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Shows feed items as rows, using the layout with an image view only for items that have an image.
 * Each row gets the item's title, colour, announce text and date. The picture comes from a cached
 * file, or from its URL on a background thread whose result is posted back through the adapter's
 * Handler.
 */
public class FeedAdapter extends ArrayAdapter<EntityItem> {
	private ArrayList<EntityItem> items;
	private LayoutInflater layoutInflater;
	/**
	 * Bound to the looper of the thread that builds the adapter, so download results touch views
	 * only on that thread.
	 */
	private final Handler handler = new Handler();
	
	FeedAdapter(Context context, int resource, ArrayList<EntityItem> items) {
		super(context, resource, items);
		this.items = items;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is used only when its layout fits the item, with or without an image.
		if (row == null || (row.findViewById(R.id.image) != null) != items.get(position).hasImage()) {
			if(items.get(position).hasImage())
				row = layoutInflater.inflate(R.layout.feed_item_image, null);
			else				
				row = layoutInflater.inflate(R.layout.feed_item, null);
		}
				
		// Any exception while filling the row is swallowed, and the row is returned as far as it
		// got.
		try {
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView description = (TextView) row.findViewById(R.id.description);
			TextView pubdate = (TextView) row.findViewById(R.id.pubdate);
		
			title.setText(items.get(position).getTitle());			
			title.setTextColor(items.get(position).getTextColor());
			
			description.setText(items.get(position).getAnnounce(75));

			pubdate.setText(items.get(position).getPubdate(""));
			
			if (items.get(position).hasImage()) {
				final ImageView image = (ImageView) row.findViewById(R.id.image);
				
				try {
					// Prefer the cached local file, otherwise load the image from its URL
					if(items.get(position).getImagePath().length() > 0) {
						File f = new File(items.get(position).getImagePath());
						// A cached path that no longer exists shows no_image instead of a blank
						// picture.
						if(f.exists()){
							  Bitmap bitmap = BitmapFactory.decodeFile(items.get(position).getImagePath());
							  image.setImageBitmap(bitmap);
						}	
						else {
							  image.setImageResource(R.drawable.no_image);
						}
					}
					else {
						// The image is downloaded on its own thread and set when it arrives, if the
						// row still shows this item; a failure falls back to no_image.
						final String url = items.get(position).getImageUrl();
						// The tag names the URL this view waits for; once the view is reused for
						// another URL, an older download sees a different tag and discards its
						// result.
						image.setTag(url);
						image.setImageDrawable(null);
						new Thread() {
							public void run() {
								Drawable d = null;
								try {
									InputStream is = (InputStream) new URL(url).getContent();
									// Any failure while fetching leaves d null, so the posted task
									// shows no_image.
									d = Drawable.createFromStream(is, "image" + position);
									is.close();
								}
								catch(Exception e) {}
								final Drawable loaded = d;
								handler.post(new Runnable() {
									public void run() {
										if(!url.equals(image.getTag()))
											return;
										if(loaded != null)
											image.setImageDrawable(loaded);
										else
											image.setImageResource(R.drawable.no_image);
									}
								});
							}
						}.start();
					}
				}
				catch(Exception e) {
					image.setImageResource(R.drawable.no_image);
				}
			}	
			
		}
		catch(Exception e) {}
			return (row);
	}
}
