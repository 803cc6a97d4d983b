package com.peldelin.u14439p24206.embedded.MediaPlugin;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.peldelin.u14439p24206.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the video whose path arrives in the "link" extra and shows the "title" extra as the title.
 * The buttons step 3 seconds back or forward, and stop rewinds to the start.
 */
public class VideoPlayer extends Activity {
	    private VideoView videodisplay;
	    /**
	     * Step in milliseconds for the next and previous buttons. It is static, so every instance
	     * shares it.
	     */
	    private static int step=3000;
	    private ImageButton playpausebutton,stopbutton,nextbutton,prevbutton;
	    private SeekBar bar;
	    private final Handler handler = new Handler();
	    private int mediaFileLengthInMilliseconds; // this value contains the video duration in milliseconds. Look at getDuration() method in VideoView class

	    private void init()
	    {
	    	videodisplay=(VideoView) findViewById(R.id.embedded_media_videoView1);
	    	
	    	playpausebutton=(ImageButton)findViewById(R.id.embedded_media_Vplaupausbutt);
	    	stopbutton=(ImageButton)findViewById(R.id.embedded_media_Vstopbutt);
	    	nextbutton=(ImageButton)findViewById(R.id.embedded_media_Vnextbutt);
	    	prevbutton=(ImageButton)findViewById(R.id.embedded_media_Vprevbutt);
	    	
	    	playpausebutton.setImageResource(R.drawable.embedded_media_play);
		    stopbutton.setImageResource(R.drawable.embedded_media_stop);
		    nextbutton.setImageResource(R.drawable.embedded_media_next);
		    prevbutton.setImageResource(R.drawable.embedded_media_prev);
		    
	    	prevbutton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	playpausebutton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	stopbutton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	nextbutton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	
	    	bar=(SeekBar)findViewById(R.id.embedded_media_VseekBar);
	    	bar.setThumb(getResources().getDrawable(R.drawable.embedded_media_thumb_transparent));
	    	// The bar holds a percentage of the duration from 0 to 99, not a time.
	    	bar.setMax(99);
	    	bar.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                /** Seekbar onTouch event handler. Method which seeks MediaPlayer to seekBar primary progress position*/
	                seekMediaPlayerToSeekBarTouch(v);
	                // Returning false leaves the touch to the SeekBar, so its thumb still moves.
	                return false;
	            }
	        });
	    	
	    	playpausebutton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) 
	            {
	            	buttonPlayPauseClick();
	            }
	          });
	    	stopbutton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) 
	            {
	            	playpausebutton.setImageResource(R.drawable.embedded_media_play);
	                videodisplay.pause();
	                // Stop is a pause plus a rewind, so the next play starts from zero.
	                videodisplay.seekTo(0);
	            }
	        });
	    	nextbutton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) 
	            {
	            	buttonNextClick();
	            }
	        });
	    	prevbutton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) 
	            {
	            	buttonPrevClick();
	            }
	        });
	    }
	    
	    @Override
	    protected void onPause() 
	    {  
	    	// Only pause here; never start playback while the activity goes to the background
	    	if (videodisplay.isPlaying())
	    	{
	    		// Going through the button handler also swaps the icon back to play.
	    		buttonPlayPauseClick();
	    	}
	        super.onPause();  
	    }	  
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState); 
	        setContentView(R.layout.embedded_media_videoplayer);  
	        
	        
	        String url=getIntent().getStringExtra("link");
	        String title=getIntent().getStringExtra("title");
	        
	        setTitle(title);
	        
		    init();
		    videodisplay.setOnErrorListener(new MediaPlayer.OnErrorListener(){
		        public boolean onError(MediaPlayer mp, int what, int extra) 
		        {
		        	// finish() is called from the Timer's thread 5000 ms after the error.
		        	final Timer myTimer = new Timer();
		        	
		        	// Close the player a few seconds after a playback error
		        	myTimer.schedule(new TimerTask() {
		        		
		        	    @Override
		        	    public void run() {
		        	        finish();
	        	        myTimer.cancel();
		        	    }
		        	}, 5000);
		        	
		        	Log.d("error","eroro");
		        	
		            // Returning false lets VideoView run its own error handling as well.
		            return false;
		        }
		    });	
		    // The error listener is registered first, so it already applies while this path is
		    // opened.
		    videodisplay.setVideoPath(url);
	        videodisplay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            public void onCompletion(MediaPlayer mp) {
	            	videoPlayingComplete();
	            }
	        });
	    } 
	    @Override
		protected void onDestroy() {
	    	videodisplay.stopPlayback();
	    	handler.removeCallbacksAndMessages(null);
			super.onDestroy();
		}
	    private void buttonNextClick() 
	    {
	        int position = videodisplay.getCurrentPosition() ;  // Gets the player's current position in milliseconds.  
	       // Example with a duration of 60000: at 58000 only 2000 remain, so it seeks to 60000; at
	       // 10000 it seeks to 13000. Until the first play or pause the duration field is 0, so
	       // this branch is taken.
	       if(mediaFileLengthInMilliseconds - position < step)
	       {
	    	   videodisplay.seekTo(mediaFileLengthInMilliseconds) ;
	       }
	       else
	       {
	    	   videodisplay.seekTo(position + step) ;
	       }  
	    }

	    private void buttonPrevClick() 
	    {
	        int position = videodisplay.getCurrentPosition() ;  // Gets the player's current position in milliseconds.  
	       // Clamped at zero: 2000 goes to 0, and 10000 goes to 7000.
	       if(position < step)
	       { 
	    	   videodisplay.seekTo(0) ;
	       }
	       else
	       {
	    	   videodisplay.seekTo(position - step) ;
	       }  
	    }

		private void buttonPlayPauseClick()
		{ 
		    Log.d("Duration", Integer.toString(mediaFileLengthInMilliseconds));  
		    if (!videodisplay.isPlaying()) // If the video is not playing yet
		    {  
		    	videodisplay.start();
		        playpausebutton.setImageResource(R.drawable.embedded_media_pause); // Sets the button image to "pause." 
		        primarySeekBarProgressUpdater() ; // Helps set the seekBar progress tracker meter and timer meter.
		    }
		    else
		    {  
		    	videodisplay.pause();
		    	playpausebutton.setImageResource(R.drawable.embedded_media_play); // Sets the button image to "play."  
		    }  
		    // The duration field is refreshed only here and in the progress updater.
		    mediaFileLengthInMilliseconds = videodisplay.getDuration();
		    Log.d("Duration", Integer.toString(mediaFileLengthInMilliseconds));  
		}

	    /** Helper method which __synchronizes the seekBar player tracker with the MediaPlayer while it's playing__. */
	    /*  The run() method calls the progress updater again from within itself using the postDelayed() method.  
	     Since we are setting the argument in the postDelayed() method as 1000 (1 second), the run() gets called around every second
	     and we get seekBar progress on playback tracked in near seconds. ALTERNATIVE is to use a Timer class  */
	private void primarySeekBarProgressUpdater() {
	    // The duration is read lazily if it is still not positive. VideoView reports -1 before it
	    // is prepared.
	    if(mediaFileLengthInMilliseconds <= 0) mediaFileLengthInMilliseconds = videodisplay.getDuration();
	    Log.d("Duration", Integer.toString(mediaFileLengthInMilliseconds));  
		// Example: 30000 of 120000 gives 25. The division is in float, so a zero duration throws
		// no exception.
		float percent=((float)videodisplay.getCurrentPosition()/mediaFileLengthInMilliseconds*100);
	    bar.setProgress((int)percent);
	    Runnable notification = new Runnable() {
	        @Override
	        public void run() {
	        	primarySeekBarProgressUpdater();
	            secondarySeekBarProgressUpdater(videodisplay.getBufferPercentage());
	        } 
	    };
	    // Each call replaces the pending one with the next, so one loop repeats about every 1000 ms.
	    handler.removeCallbacksAndMessages(null);
	    handler.postDelayed(notification,1000);
	}

	    /** Catch the seekbar touch event and seeks the MediaPlayer to that position*/
	    private void seekMediaPlayerToSeekBarTouch(View v) {
	        if(videodisplay.isPlaying()){
	        	SeekBar sb = (SeekBar)v;
	        	// The integer division comes first. A duration of 125000 gives 1250 per step, so
	        	// progress 40 seeks to 50000. The seek happens only while playing.
	        	int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
	        	videodisplay.seekTo(playPositionInMilliseconds);
	        }
	    }

	    private void secondarySeekBarProgressUpdater(int percent) {
	        // getBufferPercentage is already a percentage, so it goes onto the bar unscaled.
	        bar.setSecondaryProgress(percent);  
	    }

		private void videoPlayingComplete() 
		{	
			playpausebutton.setImageResource(R.drawable.embedded_media_play);
		}
}
