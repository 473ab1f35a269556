/*
 * Drives CropScreen over a 200x100 PNG in the cache folder. A drag moves the crop rectangle by
 * exactly the finger's offset, and Crop writes the cut-out to a file for PhotoEditScreen.
 * Rectangles that are too small or off the picture only show a toast, and a missing input file
 * closes the screen.
 */
package com.lorrabex.photosketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CropScreenTest {

	/**
	 * Puts file into CROP_INPUT_FILENAME and takes CropScreen through setup, so it is created,
	 * started and resumed.
	 */
	private CropScreen open(String file) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CropScreen.class);
		i.putExtra(CropScreen.CROP_INPUT_FILENAME, file);
		return Robolectric.buildActivity(CropScreen.class, i).setup().get();
	}

	@Test
	public void dragThenCropOpensEditScreenWithTheRectangle() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		final CropScreen crop = open(TestPictures.write(new File(dir, "in.png"), 200, 100));
		// Polls until a rectangle has been placed and the view has been laid out.
		TestPictures.waitFor(() -> crop.crop_rect.width() > 0 && crop.m_vCropView.getWidth() < 330);
		Rect start = new Rect(crop.crop_rect);
		// Down at the rectangle's center, a move by -16 and -8 view pixels, then up. The rectangle
		// must follow by the same offset.
		crop.m_vCropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY(), 0));
		crop.m_vCropView.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, start.centerX() - 16, start.centerY() - 8, 0));
		crop.m_vCropView.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, start.centerX() - 16, start.centerY() - 8, 0));
		start.offset(-16, -8);
		assertEquals(start, crop.crop_rect);

		crop.m_txtCrop.performClick();
		Intent edit = shadowOf(crop).getNextStartedActivity();
		assertEquals(PhotoEditScreen.class.getName(), edit.getComponent().getClassName());
		// The extra is read by its string key, the same value as
		// PhotoEditScreen.EDIT_INPUT_FILENAME.
		Bitmap out = ImageUtils.loadImageFromFile(crop, edit.getStringExtra("EDIT_INPUT_FILENAME"), true);
		// The picture is 1.6 view pixels a picture pixel wide: the rectangle is 160x80 of it,
		// moved 10 and 5 picture pixels up and left of its start at 20,10.
		assertEquals(160, out.getWidth(), 1);
		// The delta of 1 allows for rounding when view pixels are scaled back to picture pixels.
		assertEquals(80, out.getHeight(), 1);
		// Comparing a pixel checks the crop's origin as well as its size.
		assertEquals(crop.m_bitmapOrg.getPixel(10, 5), out.getPixel(0, 0));
		assertTrue(crop.isFinishing());
	}

	@Test
	public void tooSmallRectangleOrMissingPicture() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		final CropScreen crop = open(TestPictures.write(new File(dir, "in.png"), 200, 100));
		TestPictures.waitFor(() -> crop.crop_rect.width() > 0);
		// A 30x60 rectangle in view pixels is refused with the too-small toast and starts nothing.
		crop.crop_rect = new Rect(40, 40, 70, 100);
		crop.m_txtCrop.performClick();
		assertEquals(crop.getString(R.string.cropedit_toast_imagetoosmall), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(crop).getNextStartedActivity());
		// Dragged wholly off the picture: nothing is cropped either.
		crop.crop_rect = new Rect(400, 200, 500, 300);
		crop.m_txtCrop.performClick();
		// The count of 2 shows the off-picture case also toasted.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(crop).getNextStartedActivity());

		// With no file to decode, the screen finishes while it is being created.
		assertTrue(open(new File(dir, "missing.png").getPath()).isFinishing());
	}
}
