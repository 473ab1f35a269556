/*
 * Main screen: prepares and initializes the native effects library when created and uninitializes
 * it when destroyed. Tapping the Facebook label starts the sign-in, and when it completes,
 * FriendList is started for a result. Results that carry the sign-in's request code go to the
 * Facebook object so it can finish its flow, and all other results take the default path.
 */
package com.lorrabex.photosketch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorrabex.facebookutil.FriendList;
import com.lorrabex.photosketch.effects.EffectsNativeWrapper;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;

/**
 * Main screen: readies the native sketch SDK and lets the user pick a photo from Facebook.
 */
public class PhotoSketchActivity extends Activity implements View.OnClickListener {
	public static final String LOGTAG = "PhotoSketchActivity";
	public static final int REQUEST_CODE = 10102;

	/**
	 * Working file of the photo picked last; set by ImageGrid, read by SaveScreen.
	 */
	public static String m_bitmapSrcName;

	public TextView m_txtFacebook;

	/**
	 * The file SaveScreen.saveLastImage writes the finished picture to.
	 */
	public static File getLastFile(Context ctxt) {
		// The file lives in the app's private files folder, not in the external PhotoSketch
		// folders that ImageUtils uses.
		return new File(ctxt.getFilesDir(), "last.jpg");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		m_txtFacebook = (TextView) findViewById(R.id.txtFacebook);
		m_txtFacebook.setOnClickListener(this);

		// Assets are prepared before the library is initialized, and both calls use the same
		// shared instance.
		EffectsNativeWrapper.getInstance().prepareAssests(this);
		EffectsNativeWrapper.getInstance().initializeLib(this);
	}

	@Override
	public void onDestroy() {
		// Uninitializes before super.onDestroy, to pair with the initialization in onCreate.
		EffectsNativeWrapper.getInstance().uninitialize();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == m_txtFacebook)
			FriendList.mFacebook.authorize(this, FriendList.PERMISSIONS, new LoginDialogListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code reaches authorizeCallback. REQUEST_CODE results from FriendList
		// fall through to the default handling.
		if (requestCode == 32665)
			FriendList.mFacebook.authorizeCallback(requestCode, resultCode, data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// Runs when sign-in succeeds; FriendList's result comes back tagged with REQUEST_CODE.
			startActivityForResult(new Intent(PhotoSketchActivity.this, FriendList.class), REQUEST_CODE);
		}

		@Override
		public void onFacebookError(FacebookError error) {
			// Errors and cancel only log, so the main screen stays as it is and the user can tap
			// again.
			Log.d(LOGTAG, "LoginDialogListener.onFacebookError():" + error);
		}

		@Override
		public void onError(DialogError error) {
			Log.d(LOGTAG, "LoginDialogListener.onError():" + error);
		}

		@Override
		public void onCancel() {
			Log.d(LOGTAG, "LoginDialogListener.onCancel()");
		}
	}
}
