/*
 * Shows a list of rows parsed from XML in the "WidgetData" extra, optionally preceded by a
 * full-screen cover image. When the XML names a cover, onCreate downloads it on a worker thread
 * through CachedDownload and shows it. A tap fades the cover out, then setlistview switches to the
 * list. setlistview rebuilds the content view, downloads the background image the same way and
 * binds rows to a Rowadapter. Tapping a row opens TablePlWebView with that row's url, description
 * and title. The worker threads replace the non-empty static cover and background strings with
 * cached file paths, which the main-thread handlers then read.
 */
package com.peldelin.u14439p24206.embedded.TablePlugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelin.u14439p24206.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TablePlugin extends Activity{

	private ArrayList<Row> rows;
	private static String cover = ""; //can update and be use on handler
	private ImageView coverimg;
	public static String background= ""; //can update and be use on handler
	private LinearLayout lineary;
	private ListView listv;
	public static String title = "";
	private boolean iscover = true;
	private ProgressDialog progressDialog;
	private Bundle _savedInstanceState;
	private Bitmap getFilefrompath(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 halves width and height, keeping a quarter of the pixels; e.g. 1200x1600
		// decodes to 600x800. inTempStorage gives the decoder a 16 KB scratch buffer.
		options.inSampleSize = 2;
		options.inTempStorage = new byte[16 * 1024];

		Bitmap bm = BitmapFactory.decodeFile(path, options);
		return bm;

	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes first on
		// every path.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}catch(Exception e) {}

		String xmlData = getIntent().getStringExtra("WidgetData");

		// Without data, the activity shows a message and closes itself after 5000 ms from a Timer
		// thread.
		if (xmlData == null) {
			super.onCreate(savedInstanceState);
			Toast.makeText(this, "Invalid input data", Toast.LENGTH_LONG).show();
			setTitle("Invalid input data");
			Timer myTimer = new Timer();
			myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					finish();
				}
			}, 5000L);
		} else {

			TableXmlParser parser = new TableXmlParser();
			parser.setData(xmlData);

			cover = parser.getCover();
			_savedInstanceState = savedInstanceState;

			rows = parser.parse();

			// iscover is still true here, so the list comes first only when the XML has no cover.
			if(cover.equalsIgnoreCase("")|| !iscover){
				setlistview();	
			}
			else {
				
				// Each branch calls super.onCreate itself, since setlistview does so for the
				// no-cover branch.
				super.onCreate(_savedInstanceState);
				setContentView(R.layout.embedded_table_cover);
				coverimg = (ImageView)findViewById(R.id.embedded_table_imageView1);
				
				
				final CachedDownload downloader = new CachedDownload();
				
				// Created on the main thread, so handleMessage runs there and may touch coverimg.
				// Only code 0 is handled; the code 1 from DownloadImageFromUrl is ignored.
				final Handler handler = new Handler(){

					@Override
					public void handleMessage(Message msg) {

						switch(msg.what){
						case 0:
							coverimg.setImageBitmap(getFilefrompath(cover));
							coverimg.setScaleType(ScaleType.FIT_XY);

							break;
						}
					}

				};

				progressDialog =  ProgressDialog.show(TablePlugin.this, null,"Loading...", true);
			
				// The download runs off the main thread and any exception is swallowed. Message 0
				// is still sent, so the dialog closes and the image view updates either way.
				new Thread() {
					public void run() {
						try{
							if(!cover.equalsIgnoreCase("")){
								cover = downloader.DownloadImageFromUrl(cover,handler,false);
							}

						}catch (Exception e) { }
						progressDialog.dismiss();
						handler.sendEmptyMessage(0);
					}
				}.start();


				// A tap fades the cover from opaque to transparent over 700 ms, and the list
				// replaces it only when the animation ends.
				coverimg.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
						anim.setInterpolator(new LinearInterpolator());
						anim.setRepeatCount(0);
						anim.setDuration(700);
						anim.setAnimationListener(new AnimationListener(){

							@Override
							public void onAnimationStart(Animation animation) {}

							@Override
							public void onAnimationRepeat(Animation animation) {}

							@Override
							public void onAnimationEnd(Animation animation) {
								setlistview();

							}
						});
						iscover = false;
						coverimg.startAnimation(anim);
					}

				});
			}
		}
	}
	/**
	 * Replaces the whole screen with the list layout, passing onCreate's saved state to
	 * super.onCreate; the static title is shown as is.
	 */
	protected void setlistview() {

		getApplication().setTheme(android.R.style.Theme_Black);		
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.embedded_table_table);

		setProgressBarIndeterminateVisibility(false); 
		TextView txttitle = (TextView)findViewById(R.id.embedded_table_texttitle);

		txttitle.setText(title);

		lineary = (LinearLayout)findViewById(R.id.embedded_table_lineary);

		listv = (ListView)findViewById(R.id.embedded_table_listview);

		// Started before the adapter is bound; the background is applied later, when message 1
		// arrives.
		startimagedownload();

		Rowadapter adapter = new Rowadapter(this,R.layout.embedded_table_rowadapter,rows);
		listv.setAdapter(adapter);

		listv.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){

				onItemListViewClick(position);

			}
		});
	}

	/**
	 * position indexes rows directly, so the adapter must show rows in the same order.
	 */
	protected void onItemListViewClick(int position) {
		Intent intent = new Intent(this,TablePlWebView.class);
		Bundle store = new Bundle();
		store.putString("url",rows.get(position).getUrl()); 
		store.putString("description",rows.get(position).getDescription()); 		
		store.putString("title",rows.get(position).getTitle()); 
		intent.putExtras(store);

		startActivity(intent);

	}



	private void startimagedownload() {

		final CachedDownload downloader = new CachedDownload();
		
		// Message 1 can arrive twice, once from DownloadImageFromUrl and once from the thread
		// below, so setBackgroundimage may run twice.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					setBackgroundimage(background);
					break;
				default:
					break;
				}
			}

		};
		new Thread() {
			public void run() {
				try{
					if(!background.equalsIgnoreCase("")){
						background = downloader.DownloadImageFromUrl(background,handler,false);
					}

				}catch (Exception e) { }
				handler.sendEmptyMessage(1);
			}
		}.start();


	}

	/**
	 * An empty path means no background was configured, and the layout keeps its default.
	 */
	private void setBackgroundimage(String pathbackground) {

		if(!pathbackground.equalsIgnoreCase("")){
			Drawable t = Drawable.createFromPath(pathbackground);
			lineary.setBackgroundDrawable(t);
		}


	}
}
