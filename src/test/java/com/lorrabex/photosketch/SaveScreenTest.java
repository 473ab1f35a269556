/*
 * Saves to the gallery twice through SaveScreen and checks the last-image file, the gallery folder
 * and the media scanner. The second save adds a second gallery file and leaves the first one as it
 * was.
 */
package com.lorrabex.photosketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveScreenTest {

	/**
	 * Opens SaveScreen on file and taps save to gallery. Idling the main looper runs the posted
	 * work, and then the success toast and finishing are required.
	 */
	private SaveScreen saveToGallery(String file) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SaveScreen.class);
		i.putExtra(SaveScreen.FINAL_INPUT_FILENAME, file);
		SaveScreen save = Robolectric.buildActivity(SaveScreen.class, i).setup().get();
		save.m_txtSaveGallery.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(save.getString(R.string.save_toast_gallerysuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(save.isFinishing());
		return save;
	}

	@Test
	public void savesLastImageAndGalleryPictureEachTime() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Set because SaveScreen reads the picked photo's working file from this static field.
		PhotoSketchActivity.m_bitmapSrcName = TestPictures.write(new File(dir, "imggrid.png"), 30, 20);
		SaveScreen save = saveToGallery(TestPictures.write(new File(dir, "final.png"), 40, 30));
		// The last-image file in the app's files folder holds the 40-wide final picture.
		Bitmap last = BitmapFactory.decodeFile(PhotoSketchActivity.getLastFile(save).getPath());
		assertEquals(40, last.getWidth());
		File[] gallery = ImageUtils.getFolder(false).listFiles();
		assertEquals(1, gallery.length);
		assertTrue(TestPictures.samePixels(save.m_finalBitmap, BitmapFactory.decodeFile(gallery[0].getPath())));
		// The gallery file's path must have been handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gallery[0].getPath()));
		long firstSize = gallery[0].length();

		saveToGallery(TestPictures.write(new File(dir, "final.png"), 50, 30));
		assertEquals(2, ImageUtils.getFolder(false).listFiles().length);
		// gallery[0] comes from the first listing, so its unchanged length shows that the second
		// save wrote a new file.
		assertEquals(firstSize, gallery[0].length());
	}
}
