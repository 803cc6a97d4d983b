/*
 * Downloads a URL into a file under a cache folder on external storage and returns that file's
 * path. DownloadImageFromUrl drives the whole flow: it creates the folder, prunes files older than
 * a week, and empties the folder when free space is under 50 MB. It then derives a file name from
 * the URL and fetches only when no file of that name exists or rewrite is set. The folder path is
 * the only instance state, so SetCacheFolder must be called before DownloadImageFromUrl to take
 * effect. The caller's Handler receives message code 1 whenever DownloadImageFromUrl reaches its
 * end.
 */
package com.peldelin.u14439p24206.embedded.TablePlugin;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

/*
 * this class can do function :
 * downloadFile 			= download file from Url and convert to input stream
 * getAvailableSpace		= get space available on external storage (MB)
 * ClearAllCache			= clear all file cache
 * ClearOldCache			= clear file cache that old then 1 week
 * DownloadImageFromUrl 	= checked memory available (Clear cache if need) 
 * 							  and call downloadFile() then Save to SD
 * SetCacheFolder			= Set path cache folder
 */
public class CachedDownload {
	/**
	 * Relative to the external storage root, which every method prepends.
	 */
	private String mCacheFolder =  "/AppBuilder/TablePlugin/image/cache";
	/**
	 * Free-space threshold in megabytes; below it the whole cache is emptied.
	 */
	private static Double MinSpaceAvailable = 50.0;
	/**
	 * Age limit in milliseconds: 1000*60*60*24*7 = 604,800,000, that is seven days.
	 */
	private static Long mTimeFactor = 1000L*60L*60L*24L*7L; // 1 week
	
	public void SetCacheFolder(String value){
		mCacheFolder = value;
	}


	/**
	 * Returns the HTTP response stream, or null when connecting or reading throws an IOException,
	 * which is only printed. The caller owns and closes the stream.
	 */
	private InputStream downloadFile(String fileUrl){
		URL myFileUrl = null;   
		InputStream is = null;
		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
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

	@SuppressWarnings("deprecation")
	private Double getAvailableSpace(){
		StatFs stat = new StatFs(android.os.Environment.getExternalStorageDirectory().getPath());	
		// The double cast makes the blocks-times-size product floating point, so it cannot
		// overflow int. Dividing by 1048576 (2^20) gives megabytes; e.g. 25,600 free blocks of
		// 4096 bytes is 100 MB.
		double megaAvailable =  stat.getAvailableBlocks() * (double)stat.getBlockSize()/1048576;
		return megaAvailable;
	}

	/**
	 * Calls delete on every entry directly inside the cache folder; File.delete removes a
	 * subfolder only if it is empty.
	 */
	private void ClearAllCache(){

		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + mCacheFolder;

		File cacheDirectory = new File(filepath);

		File[] files= cacheDirectory.listFiles();

		for(int i=0; i < files.length ; i++){
			Log.d("Files", files[i].getAbsolutePath());
			files[i].delete();
		}

	}

	/**
	 * Deletes files whose last-modified time is more than mTimeFactor before now; a file exactly
	 * one week old stays, because the test is strictly greater.
	 */
	private void ClearOldCache(){

		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + mCacheFolder;

		File cacheDirectory = new File(filepath);

		File[] files= cacheDirectory.listFiles();
		Date curDate = new Date();
		long now = curDate.getTime();
		for(int i=0; i < files.length ; i++){
			Log.d("Files", files[i].getAbsolutePath());
			long lmd = files[i].lastModified();
			Long interval = now - lmd;
			if(interval > mTimeFactor){
				files[i].delete();
				Log.d("delete file", files[i].getAbsolutePath());
			}
		}

	}
	/**
	 * Returns the expected cache path even when the download fails, so callers cannot assume the
	 * file exists.
	 */
	public String DownloadImageFromUrl(String urlImage , Handler handler,boolean rewrite){

		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + mCacheFolder;

		File directory = new File(filepath);

		directory.mkdirs();	

		// Space is measured before pruning, so the full-clear decision uses the pre-prune figure.
		Double available = getAvailableSpace();

		//Clear old file cache
		ClearOldCache();
		//Clear all cache if not enough space
		if(available < MinSpaceAvailable){
			ClearAllCache();
		}
		Log.d("avalible space",available.toString());


		String filename = urlImage;
		filename = filename.replaceAll("/", "");
		filename = filename.replaceAll(":", "");
		filename = filename.replaceAll("~", "");
		filename = filename.replace("?", "");
		String pathfile = filepath + "/" + filename;

		File inputfile = new File(filepath, filename);

		// Removing the old copy makes the existence check below force a fresh download.
		if(rewrite){
			inputfile.delete();
		}

		// check if file already exists
		if (!inputfile.exists()) {
			InputStream is = null;
			try {
				is = downloadFile(urlImage);
				// The whole body is buffered in memory, starting at 50 bytes, so the file is
				// created only after the stream has been read to its end.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);    

				BufferedInputStream bis = new BufferedInputStream(is);
				int current = 0; 
				while (( current = bis.read() ) != -1 ) {
					baf.append((byte) current);
				}
				File outputFile = new File(filepath, filename);
				FileOutputStream fos = new FileOutputStream(outputFile);
				Log.d("path1", filepath + filename );


				fos.write(baf.toByteArray());    
				fos.close();

			} catch (IOException e) {
				Log.d("EWW", e.toString());
			}
			finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception ignored) {}
				}
			}  

		}
		// Posted whether or not the download succeeded.
		handler.sendEmptyMessage(1);
		return pathfile;

	}
}
