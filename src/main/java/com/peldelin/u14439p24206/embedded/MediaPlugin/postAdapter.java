/*
 * Builds list rows for media posts, each with a title, a description and a picture. The picture is
 * an icon or a downscaled cover image, chosen by which of the post's audio and video fields are
 * set and by showImages. getView has setupimageview inflate or recycle the row and fill its texts,
 * then picks the picture itself.
 */
package com.peldelin.u14439p24206.embedded.MediaPlugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.peldelin.u14439p24206.R;

import java.util.ArrayList;

public class postAdapter extends ArrayAdapter<PostItem> {

	/**
	 * Holds the adapter's backing list; title, description, astrm, url and pathcover read from it
	 * must be non-null, or getView throws.
	 */
	public ArrayList<PostItem> messages;
	public LayoutInflater inflater;
	public boolean showImages=false;
	public postAdapter(Activity context, int resource,
			ArrayList<PostItem> objects,boolean showimg) {
		super(context, resource, objects);
		messages = objects;
		inflater = LayoutInflater.from(context);
		showImages=showimg;
	}
	
	/**
	 * Kept in the row's tag so a recycled row skips findViewById; only titleView, description and
	 * img are filled here.
	 */
	static class ViewHolder {
		public TextView titleView;
		
		public TextView description;
		public ImageView img;
		public VideoView vid;		 
		}
	public Bitmap getframe()
	{
		return null;
	}
	private View setupimageview(int position, View convertView,
			ViewGroup parent,ViewHolder holder)
	{
		
		View row = convertView;	
		// Only a freshly inflated row fills the passed holder and stores it as the tag, which is
		// why getView reads the tag again afterwards.
		if (row == null) {
			
			row = inflater.inflate(
					R.layout.embedded_media_post_element, null, true);
			holder.titleView = (TextView) row.findViewById(R.id.embedded_media_post_title);
			holder.img = (ImageView)row.findViewById(R.id.embedded_media_image);
			holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.description = (TextView) row.findViewById(R.id.embedded_media_description);
			row.setTag(holder); 
		}
		else
		{
			holder = (ViewHolder) row.getTag();
		}
		String title = messages.get(position).title;
		// Example: a 40-character title shows its first 30 characters plus "...", and the full
		// title becomes the first line of the description; titles up to 32 characters stay whole.
		if (title.length() < 33) 
		{
			holder.titleView.setText(title);
			holder.description.setText(messages.get(position).description);
		}
		else 
		{ 
			// Long titles are shortened; the full title goes into the description
			title = title.substring(0, 30); 
			holder.titleView.setText(title + "...");
			
			holder.description.setText(messages.get(position).title+"\n"+messages.get(position).description);
			
		}
		return row;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row;
		ViewHolder holder=new ViewHolder();		
		row=setupimageview(position, convertView,parent,holder);
		// A recycled row keeps its own holder in the tag
		holder=(ViewHolder) row.getTag();
		// Cleared first, so a post without audio or video keeps no picture of an earlier post.
		holder.img.setImageDrawable(null);
		// When both this field and url are set, the video rule below runs second, so its picture
		// is the one shown.
		if (!messages.get(position).astrm.equalsIgnoreCase(""))
		{ 
			if (!messages.get(position).pathcover.equalsIgnoreCase("") && showImages)
			holder.img.setImageBitmap(getFilefrompath(messages.get(position).pathcover));
			else
				holder.img.setImageResource(R.drawable.embedded_media_music);
		}
		if (!messages.get(position).url.equalsIgnoreCase(""))
		{ 
			if (!showImages)
			{
				holder.img.setImageResource(R.drawable.embedded_media_video);
			}
			else if (messages.get(position).pathcover.equalsIgnoreCase(""))
			{
				if (holder.img != null)
				{
				    try 
				    {
						holder.img.setImageResource(R.drawable.embedded_media_video);
					} 
				    catch (Exception e)
					{
						e.printStackTrace();
						Log.d("MEDIA PLUGIN","IMAGE (2)!!!");
				    }  
				}  
			}
			else
			{
				try {
					holder.img.setImageBitmap(getFilefrompath(messages.get(position).pathcover));
				} catch (Exception e) {
					Log.d("MEDIA PLUGIN","IMAGE !!!");
				}
			}
		}
		    return row; 
	}
	private Bitmap getFilefrompath(String path) {
		BitmapFactory.Options bfOptions=new BitmapFactory.Options();
		// Decodes every eighth pixel in each direction, so a 1600x1200 cover becomes 200x150,
		// using 1/64 of the memory; an undecodable file yields null and clears the image.
		bfOptions.inSampleSize=8;
		bfOptions.inTempStorage=new byte[16384];															
		Bitmap bmp=BitmapFactory.decodeFile(path,bfOptions);
		return bmp;
	}

}
