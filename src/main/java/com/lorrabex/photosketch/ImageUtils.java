package com.lorrabex.photosketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screens hand pictures to each other as files: working files in a temp folder, and pictures for
 * the gallery in the app's folder under external storage.
 */
public class ImageUtils {
	public static final String LOGTAG = "ImageUtils";

	public static File getFolder(boolean bTemp) {
		File dir = new File(Environment.getExternalStorageDirectory(), bTemp ? "PhotoSketch/temp" : "PhotoSketch");
		// Created when missing on every call, so callers can write into the folder directly.
		dir.mkdirs();
		return dir;
	}

	/**
	 * Writes bmp as PNG under strName, without its folder and extension. bOverwrite replaces the
	 * file of that name; otherwise a new unique name is taken. Returns the absolute path written,
	 * or null when writing failed.
	 */
	public static String saveImageToFile(String strName, Bitmap bmp, boolean bTemp, boolean bOverwrite) {
		// Drops any folder and the last extension: "a/b.photo.jpg" gives "b.photo".
		String strBase = new File(strName).getName().replaceFirst("\\.[^.]*$", "");
		File dir = getFolder(bTemp);
		File file = new File(dir, strBase + ".png");
		// Without bOverwrite, tries name_1, name_2 and so on: with edited.png taken, edited_1.png
		// is written.
		for (int n = 1; !bOverwrite && file.exists(); n++)
			file = new File(dir, strBase + "_" + n + ".png");
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			boolean bOk = bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
			// A failed compress still leaves the file in place, but null is returned.
			return bOk ? file.getAbsolutePath() : null;
		} catch (Exception e) {
			Log.v(LOGTAG, "Saving " + file + " failed");
			return null;
		}
	}

	/**
	 * Decodes the file at strFileName; a bare name is looked up in the folder bTemp names.
	 * Returns null when the name is null or the file is missing or no picture.
	 */
	public static Bitmap loadImageFromFile(Context ctxt, String strFileName, boolean bTemp) {
		if (strFileName == null)
			return null;
		File file = new File(strFileName);
		// A relative name is read from the folder; an absolute path, as saveImageToFile returns,
		// is used unchanged.
		if (!file.isAbsolute())
			file = new File(getFolder(bTemp), strFileName);
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
