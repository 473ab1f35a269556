/*
 * SplashScreen starts the main screen only after SPLASH_TIME has passed on the main looper, and
 * then finishes itself. A splash that is destroyed before the time is up must start nothing.
 */
package com.lorrabex.photosketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	@Test
	public void startsMainScreenAfterSplashTime() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Idling for half the time starts nothing; the second half reaches the full time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASH_TIME / 2));
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASH_TIME / 2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(PhotoSketchActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Left before the time is up: the main screen does not follow.
		Robolectric.buildActivity(SplashScreen.class).setup().pause().stop().destroy();
		// Idling a full SPLASH_TIME after the destroy runs any start that was still pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASH_TIME));
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
	}
}
