package com.facebook.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's lazy image loader: loads an image off the UI thread and sets it on its view, unless
 * the view has been handed another URL meanwhile. Loaded images may be kept in memory by URL.
 */
public class ImageLoader {
	/**
	 * Tag for this class's log lines.
	 */
	public static final String LOGTAG = "ImageLoader";

	private static ImageLoader m_Instance;

	/**
	 * Synchronized because worker threads add images while the UI thread reads them.
	 */
	private final Map<String, Bitmap> m_Cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Views are held weakly, so a view dropped by its screen is not kept alive by a pending load.
	 */
	private final Map<ImageView, String> m_ViewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler m_Handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance() {
		if (m_Instance == null)
			m_Instance = new ImageLoader();
		return m_Instance;
	}

	public void queue(final ImageView view, final String strUrl, final boolean bCache) {
		// Recorded before the cache check, so an older load still running for this view cannot
		// replace an image set here.
		m_ViewUrls.put(view, strUrl);
		Bitmap cached = m_Cache.get(strUrl);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(strUrl).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Log.v(LOGTAG, "Unable to load " + strUrl);
					return;
				}
				// decodeStream gives null for data that is no picture; nothing is cached or shown
				// then.
				if (bitmap == null)
					return;
				if (bCache)
					m_Cache.put(strUrl, bitmap);
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						// Only the URL last queued for this view is shown.
						if (strUrl.equals(m_ViewUrls.get(view)))
							view.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}
}
