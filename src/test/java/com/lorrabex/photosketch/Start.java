package com.lorrabex.photosketch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as a phone would: the launcher's SplashScreen, then, once
 * SPLASH_TIME has passed, the screen it starts. Prints that screen and writes a PNG of it into
 * target/. Not part of the test suite: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advances the main looper's clock by SPLASH_TIME and runs what falls due. If nothing has
		// been started by then, getNextStartedActivity gives null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASH_TIME));
		Activity main = Robolectric.buildActivity(PhotoSketchActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		// Runs the tasks the new activity posted during setup, so the screenshot shows it after
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Showing " + main.getClass().getName() + "; screenshot in target/start.png");
	}
}
