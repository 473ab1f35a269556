/*
 * Runs PhotoEditScreen on a 60x40 picture. The first layout shows the original unchanged, other
 * effects change the pixels, a slider release reruns the effect, and Next hands a saved PNG to
 * SaveScreen. Each change is awaited by polling until m_bitmapResult is a new object and the
 * progress dialog is gone.
 */
package com.lorrabex.photosketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.lorrabex.photosketch.effects.EffectParamInt;
import com.lorrabex.photosketch.effects.EffectSketch;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditScreenTest {

	/**
	 * Looks up name's position in m_Effects; a name not in the list runs past the end and throws.
	 */
	private Bitmap choose(final PhotoEditScreen edit, String name) throws Exception {
		final Bitmap before = edit.m_bitmapResult;
		int position = 0;
		while (!edit.m_Effects.get(position).m_strEffectName.equals(name))
			position++;
		edit.m_spinEffects.setSelection(position);
		// A reference compare with before detects a new result even if its pixels happen to match
		// the old ones.
		TestPictures.waitFor(() -> edit.m_bitmapResult != before && !edit.mSpinner.isShowing());
		assertEquals(name, edit.m_curEffect.m_strEffectName);
		return edit.m_bitmapResult;
	}

	@Test
	public void effectsSlidersAndGoOn() throws Exception {
		File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.png");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoEditScreen.class);
		i.putExtra("EDIT_INPUT_FILENAME", TestPictures.write(in, 60, 40));
		final PhotoEditScreen edit = Robolectric.buildActivity(PhotoEditScreen.class, i).setup().get();
		TestPictures.waitFor(() -> edit.m_bitmapResult != null && !edit.mSpinner.isShowing());
		assertEquals("Original", edit.m_curEffect.m_strEffectName);
		assertTrue(TestPictures.samePixels(edit.m_bitmapOrg, edit.m_bitmapResult));
		// Original, the run of sketch ids, Oil and edge detection make 13 entries in total.
		assertEquals(13, edit.m_spinEffects.getCount());

		assertFalse(TestPictures.samePixels(edit.m_bitmapOrg, choose(edit, "Oil")));
		assertFalse(TestPictures.samePixels(edit.m_bitmapOrg, choose(edit, "Artistic")));
		Bitmap pencil = choose(edit, "Pencil");
		assertFalse(TestPictures.samePixels(edit.m_bitmapOrg, pencil));
		// Pencil shows three parameter views. PARAM1 is 25 after the reset that onItemSelected
		// does.
		assertEquals(3, edit.m_lParams.getChildCount());
		assertEquals(25, edit.m_curEffect.m_Params.get(EffectSketch.PARAM1).getValue());

		// Let go of the first slider near its right end.
		SeekBar bar = ((EffectParamInt) edit.m_curEffect.m_Params.get(EffectSketch.PARAM1)).m_sbParamValue;
		// Touches at 90 percent of the bar's width, centered vertically.
		float x = bar.getWidth() * 0.9f, y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		TestPictures.waitFor(() -> edit.m_bitmapResult != pencil && !edit.mSpinner.isShowing());
		// Releasing there must raise PARAM1 well above its starting 25 and produce different
		// pixels.
		assertTrue((Integer) edit.m_curEffect.m_Params.get(EffectSketch.PARAM1).getValue() > 40);
		assertFalse(TestPictures.samePixels(pencil, edit.m_bitmapResult));

		edit.m_txtNext.performClick();
		Intent save = shadowOf(edit).getNextStartedActivity();
		assertEquals(SaveScreen.class.getName(), save.getComponent().getClassName());
		Bitmap saved = ImageUtils.loadImageFromFile(edit, save.getStringExtra(SaveScreen.FINAL_INPUT_FILENAME), true);
		// The sketch is RGB_565, so compare with the result shown after the same PNG round trip.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes the shown result to PNG in memory, then decodes it for the comparison.
		edit.m_bitmapResult.compress(Bitmap.CompressFormat.PNG, 100, png);
		assertTrue(TestPictures.samePixels(BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size()), saved));
		// Next finishes the edit screen once SaveScreen is started.
		assertTrue(edit.isFinishing());
	}
}
