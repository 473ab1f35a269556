/*
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves: it sends nothing and
 * only logs the activity's name.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static EasyTracker m_Instance;

	public static synchronized EasyTracker getInstance(Context ctxt) {
		if (m_Instance == null)
			m_Instance = new EasyTracker();
		return m_Instance;
	}

	public void activityStart(Activity activity) {
		Log.v("EasyTracker", "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.v("EasyTracker", "activityStop " + activity.getClass().getName());
	}
}
