/*
 * Takes the images from the intent and downloads them on a worker thread through
 * ImgCacheDownloader. Back on the main thread, through a Handler, it fills the grid with every
 * image whose index the downloader did not report as removed, keeping the original order.
 */
package com.peldelin.u14439p24206.embedded.ImagesPlugin;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.peldelin.u14439p24206.R;

import java.util.ArrayList;

/**
 * Downloads the images of the "images" extra into the cache and shows those that arrived.
 */
public class ImagesPlugin extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.embedded_images_main);

		final ArrayList<ImageTitleDisc> images = (ArrayList<ImageTitleDisc>)getIntent().getSerializableExtra("images");
		final GridView grid = (GridView)findViewById(R.id.embedded_images_gridview);
		// Created on the main thread in onCreate, so runnables posted to it later run there, where
		// the grid may be touched.
		final Handler handler = new Handler();

		new Thread() {
			public void run() {
				ArrayList<Integer> removed = new ImgCacheDownloader().DownloadFromUrl(images, handler);
				final ArrayList<ImageTitleDisc> shown = new ArrayList<ImageTitleDisc>();
				for(int i = 0; i < images.size(); i++) {
					// The int is boxed to an Integer, so contains compares it with the list's
					// Integer indices; with removed = [1] and three images, images 0 and 2 are
					// shown.
					if(!removed.contains(i))
						shown.add(images.get(i));
				}
				handler.post(new Runnable() {
					public void run() {
						grid.setAdapter(new ArrayAdapter<ImageTitleDisc>(ImagesPlugin.this, 0, shown) {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								ImageView image = new ImageView(ImagesPlugin.this);
								image.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getImage()));
								return image;
							}
						});
					}
				});
			}
		}.start();
	}
}
