/*
 * Full-screen splash activity that shows the splash layout under a centered, non-cancelable
 * loading dialog, then hides the dialog on pause and dismisses it on stop.
 */
package com.peldelin.u14439p24206;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class SplashScreen extends Activity {
	private ProgressDialog progressDialog = null;	
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// This call has to come before setContentView, since Android throws if a window
			// feature is requested after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.splash_screen);
			
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
			progressDialog.show();
		}


  

	@Override
	public void onPause() {
        progressDialog.hide();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Unlike hide in onPause, which only makes the dialog invisible, dismiss removes the
		// dialog's window.
		progressDialog.dismiss();
		super.onStop();
	}
}
