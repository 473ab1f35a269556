/*
 * Tapping the Facebook label on the main screen starts nothing until the main looper runs the
 * sign-in answer, after which FriendList is started for a result.
 */
package com.lorrabex.photosketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorrabex.facebookutil.FriendList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoSketchActivityTest {
	@Test
	public void facebookButtonSignsInThenOpensFriendList() {
		PhotoSketchActivity main = Robolectric.buildActivity(PhotoSketchActivity.class).setup().get();
		main.findViewById(R.id.txtFacebook).performClick();
		// Sign-in answers later, as a real sign-in screen does.
		assertNull(shadowOf(main).peekNextStartedActivity());
		// Running the posted sign-in answer calls LoginDialogListener.onComplete, which starts
		// FriendList.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FriendList.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
