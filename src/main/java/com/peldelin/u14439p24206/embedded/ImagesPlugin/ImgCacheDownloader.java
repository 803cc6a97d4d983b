/*
 * Downloads a list of images into a cache folder on external storage and writes a 200x200 JPEG
 * thumbnail beside each one, running one thread per image. DownloadFromUrl first prunes the cache:
 * files older than a week are deleted, and everything is deleted when free space is low. Each
 * thread then turns its URL into a file name, downloads the file if it is missing or a refresh is
 * asked for, and builds the thumbnail. Threads report progress to the caller's Handler with
 * message 1 and record failed indices in a shared list, synchronizing on that list. The method
 * joins every thread before it returns the list.
 */
package com.peldelin.u14439p24206.embedded.ImagesPlugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import com.peldelin.u14439p24206.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class ImgCacheDownloader {
	/**
	 * Threshold in megabytes, compared with getAvailableSpace(); below it the whole cache folder
	 * is emptied.
	 */
	private static Double MinSpaceAvailable = 50.0;
	/**
	 * Maximum file age in milliseconds, matching the millisecond ages computed in ClearOldCache:
	 * 604800000 ms is seven days.
	 */
	private static Long TimeDelta = 604800000L;
	public static String folder="/AppBuilder/ImagesPlugin/image/cache";
	/**
	 * Returns the response stream of the connection, or null when the URL cannot be parsed or
	 * connecting fails.
	 */
	private InputStream downloadFile(String fileUrl){
		InputStream is = null;
		URL myFileUrl =null;        
        try {
             myFileUrl= new URL(fileUrl);
        } catch (Exception e) {
                e.printStackTrace();
                return null;
        }
        try {
             HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
             conn.setDoInput(true);
             conn.connect();
             is = conn.getInputStream();
        } catch (IOException e) {
             e.printStackTrace();
        }
        return is;
	}
	private Bitmap resizebmp(Bitmap img,int newHeight,int newWidth)
	{
		int width = img.getWidth();
		int height = img.getHeight();
		// Each axis is scaled on its own, so the aspect ratio is not kept: a 200x150 bitmap scaled
		// to 200x200 gets scaleWidth 1.0 and scaleHeight about 1.33.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(img, 0, 0,width,height, matrix, true);
		return resizedBitmap;
	}
	
	private Double getAvailableSpace() {
	    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    // Multiplying by 1.0d first makes the product a double, so a large block count times the
	    // block size cannot overflow int; for example, 25600 blocks of 4096 bytes give 100.0 MB.
	    double megaAvailable =1.0d*stat.getAvailableBlocks() *stat.getBlockSize()/(1024*1024);
	    return megaAvailable;
	}
	private void  ClearAllCache(){
		String  filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + folder;		        		
		File cacheDirectory = new File(filepath);  
		File[] files=cacheDirectory.listFiles();
		for(int i =0;i<files.length;i++)
			files[i].delete();
	}
	private void  ClearOldCache(){
		String  filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + folder;		        		
		File cacheDirectory = new File(filepath);  
		File[] files=cacheDirectory.listFiles();
		Date curDate = new Date();
		long now = curDate.getTime();
			// Full images and thumbnails share the folder, so both are pruned by the same age
			// rule.
			for(int i =0;i<files.length;i++)
			{
				long lmd = files[i].lastModified();
				Long delt =  now - lmd;
				if(delt>TimeDelta)
				{
					Log.d("delete file", files[i].getAbsolutePath());
					files[i].delete();
				}
			}
	}
	
	private Bitmap decodeAndScale(File f,int w,int h){
		try {
			byte[] buffer = new byte[8192];
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Decoding at one sixteenth of each dimension keeps memory low before the final
			// resize; a 3200x2400 JPEG decodes to about 200x150.
			o.inSampleSize = 16;
			o.inTempStorage=buffer;
			Bitmap res =null;
			Log.d("DECODER", "DECODER1");
			FileInputStream fis = new FileInputStream(f);
			Bitmap bmp = BitmapFactory.decodeStream(fis, null,o);
			try{
			fis.close();
			}	catch(Exception e){}
			// A null or failed decode makes resizing throw, which leaves res null, and the caller
			// treats null as an error.
			try{
			res= resizebmp(bmp ,h,w);
			}	catch(Exception e){}
			return res;
		} catch (FileNotFoundException e) {}
		
		return null;
	}
	public ArrayList<Integer> DownloadFromUrl(final ArrayList<ImageTitleDisc> itd,final Handler handler) {
		final int numbOfImage = itd.size();
		final ArrayList<Integer> removed = new ArrayList<Integer>();
  		 final String  filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + folder;
         final  File cacheDirectory = new File(filepath);     
         // Free space is measured before any pruning, so the clear-all decision sees the size from
         // before old files are removed.
         Double available = getAvailableSpace();
         // The folder must exist before it is listed for pruning and before the threads write into
         // it.
         cacheDirectory.mkdirs();
         ClearOldCache();
         if(available<MinSpaceAvailable)
         	
    		ClearAllCache();
         Log.d("avalible space", available.toString());
         final ArrayList<Thread> threads = new ArrayList<Thread>();
		for(int i=0;i<numbOfImage;i++)
		{	
			final int cnt = i;
			Thread thread = new Thread()
			{
				@Override public void run()
				{
					String url = itd.get(cnt).getUrl();
					 String filename = url.replaceAll("/","").replaceAll(":","").replaceAll("~","").replace("?", "");
			         String pathfile = filepath+"/"+filename;
			         itd.get(cnt).setPathFile(pathfile);
                     File inputfile = new File (filepath,filename);
                      if(!inputfile.exists() || itd.get(cnt).isRefresh())
					 {
					 
                    	 try {
							 InputStream is = downloadFile(url);
							 Utils.streamToFile(is, new File (filepath,filename).getAbsolutePath());
						} catch (Exception e2) {
							// A failed download is reported as removed, and no partial file stays in the cache.
							e2.printStackTrace();
							inputfile.delete();
							synchronized(removed) { removed.add(cnt); }
							handler.sendEmptyMessage(1);
							return;
						}
				
					} 
					else {
						Log.d("Exist", itd.get(cnt).getImage());
					}
				     Log.d("path2", itd.get(cnt).getImage());
					try
					{
						 // Every ".jpg" is removed and "r.jpg" is appended, so "httpa.comx.jpg"
						 // gives the thumbnail "httpa.comxr.jpg".
						 String smallFilename = filename.replace(".jpg","") + "r.jpg";
					try	
					{
						File smallFile = new File (cacheDirectory,smallFilename);
						if(!smallFile.exists())
						{

							Bitmap bmImg = decodeAndScale(new File(itd.get(cnt).getImage()),200,200);
							if(bmImg == null) throw new IOException("Cannot decode " + itd.get(cnt).getImage());
							FileOutputStream fosr = new FileOutputStream(smallFile); 
							bmImg.compress(Bitmap.CompressFormat.JPEG, 30, fosr);// JPEG quality 30
							fosr.flush();
							fosr.close(); 
						}
					}
					finally
					{
						// Sent whether or not the thumbnail succeeds, so this path, like the
						// download-failure path, sends the handler one message per image.
						handler.sendEmptyMessage(1);
					}
					Log.d("Download",Integer.toString( cnt + 1)+" from "+Integer.toString( numbOfImage));
					itd.get(cnt).fileDownload();
				    }
					catch(Exception ex)
					{
						ex.printStackTrace();
						Log.d("create resize img", ex.toString());
						Log.d("image",Integer.toString(cnt));
						// A thumbnail failure keeps the downloaded full image in the cache but
						// still reports the index as removed.
						synchronized(removed) { removed.add(cnt); }
					}

				}
			};
			threads.add(thread);
			thread.start();
		}
		// Joining blocks the call until every thread ends, so the returned list is complete;
		// indices appear in completion order, not sorted.
		for(Thread thread : threads)
				try {
					thread.join();
				} catch (Exception e) {}
		return removed;
	}
	

}
