/*
 * Plain holder for one friend's id, name and picture data.
 */
package com.lorrabex.facebookutil;

import android.graphics.Bitmap;

public class Friend {
	public String id;
	public String name;
	public byte[] picture;
	public Bitmap pictureBitmap;
}
