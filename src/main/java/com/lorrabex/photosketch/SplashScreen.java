/*
 * Shows a full-screen splash image for SPLASH_TIME milliseconds (13000, so 13 seconds), then opens
 * PhotoSketchActivity and closes itself.
 */
package com.lorrabex.photosketch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class SplashScreen extends Activity implements Runnable {
	public ImageView splashImage;
	public static int SPLASH_TIME = 13000;
	public Handler splash;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		splashImage = new ImageView(this);
		splashImage.setImageResource(R.drawable.splash);
		setContentView(splashImage);
		splash = new Handler();
		splash.postDelayed(this, SplashScreen.SPLASH_TIME);
	}

	public void onDestroy() {
		// Removing the pending callback stops a splash that is closed early from still launching
		// the main activity later.
		splash.removeCallbacks(this);
		super.onDestroy();
	}

	public void run() {
		Intent mainActivity = new Intent(this, PhotoSketchActivity.class);
		startActivity(mainActivity);
		finish();
	}
}
