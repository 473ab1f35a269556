/*
 * Stand-in for the Facebook SDK's Util: only the alert the app shows.
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

public final class Util {
	public static void showAlert(Context context, String title, String text) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).create().show();
	}
}
