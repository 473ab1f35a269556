/*
 * Shows a finished image, loaded from the file named in the launching intent, and offers two
 * actions: save it to the gallery or share it to a Facebook album. Each action first writes a JPEG
 * copy to the "last" file through saveLastImage. Sharing runs in order: authorize with
 * LoginDialogListener, then pick an album in AlbumList (started for REQUEST_CODE), then upload
 * from onActivityResult with UploadListener. State is shared through the static
 * FriendList.mFacebook, AlbumList.m_selAlbum and AlbumList.m_Friend, and m_loginDialog marks a
 * login that is still pending.
 */
package com.lorrabex.photosketch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrabex.facebookutil.AlbumList;
import com.lorrabex.facebookutil.Friend;
import com.lorrabex.facebookutil.FriendList;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class SaveScreen extends Activity implements View.OnClickListener{

	/**
	 * Intent extra key; its value is the file name handed to ImageUtils.loadImageFromFile in
	 * onCreate.
	 */
	public static final String FINAL_INPUT_FILENAME = "FINAL_INPUT_FILENAME";
	public final String LOGTAG ="SaveScreen";
	/**
	 * Request code for the album picker. onActivityResult uploads only when a result comes back
	 * with this code and RESULT_OK.
	 */
	public final int REQUEST_CODE = 101020;
	public Bitmap m_finalBitmap;
	public ProgressDialog mSpinner = null;

	public TextView m_txtSaveGallery;
	public TextView m_txtShare;
	public String m_finalBitmapName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savescreen);
		m_txtSaveGallery = (TextView) findViewById(R.id.txtSaveToGallery);
		m_txtShare = (TextView) findViewById(R.id.txtShare);
		m_txtSaveGallery.setOnClickListener(this);
		m_txtShare.setOnClickListener(this);
		mSpinner  = new ProgressDialog(this);
		mSpinner.setCancelable(false);
		m_finalBitmapName = getIntent().getStringExtra(FINAL_INPUT_FILENAME);
		m_finalBitmap =  ImageUtils.loadImageFromFile(this, m_finalBitmapName, true);
		// If the named image can't be loaded, the screen closes before the user can act on it.
		if(null == m_finalBitmap){
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart(); 
		EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 
	}

	/**
	 * Writes bmp as a quality-100 JPEG to the file given by PhotoSketchActivity.getLastFile. Any
	 * failure is only logged, so callers carry on whether or not the copy was written.
	 */
	public void saveLastImage(Bitmap bmp){
		
		File fileLast = PhotoSketchActivity.getLastFile(this);

		try {
			// createNewFile returns false when the file already exists. In that case it is deleted
			// and created again before the stream opens it.
			if(!fileLast.createNewFile()){
				fileLast.delete();
				fileLast.createNewFile();
			}
			FileOutputStream fOut = new FileOutputStream(fileLast);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.close();
		} catch (Exception e) {
			Log.v(LOGTAG, "Last image saving failed");
		}}
	
	@Override
	public void onClick(View v) {
		if(v == m_txtSaveGallery){

			if(null != m_finalBitmap){
				saveLastImage(m_finalBitmap);
				// The image is stored under the source image's name. The returned path, or null,
				// decides whether the media scanner is called.
				String strGalleryName = ImageUtils.saveImageToFile(PhotoSketchActivity.m_bitmapSrcName, m_finalBitmap, false, false);
				// The media scanner is asked to add the saved file, so it shows up in the gallery.
				if(null != strGalleryName)
					MediaScannerConnection.scanFile(this, new String[] { strGalleryName }, null, null);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SaveScreen.this, getString(R.string.save_toast_gallerysuccess), Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		}else if(v == m_txtShare){
			// A non-null listener means an earlier login is still pending. A second tap then shows
			// the login-cancel toast and closes the screen instead of starting another login.
			if(null != m_loginDialog){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SaveScreen.this, getString(R.string.save_toast_logincancel), Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}else{
				if(null != m_finalBitmap){
					saveLastImage(m_finalBitmap);
					// The listener is stored before authorize is called, so the screen counts as
					// logging in until one of the listener's callbacks clears it.
					m_loginDialog = new LoginDialogListener();
					FriendList.mFacebook.authorize(SaveScreen.this,FriendList.PERMISSIONS,m_loginDialog);
				}
			}
		}
	}

	/**
	 * Holds the pending login's listener. It is null when no login is in progress, and every
	 * LoginDialogListener callback sets it back to null.
	 */
	LoginDialogListener m_loginDialog = null;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE)
		{
			// Album selected go and upload the bitmap

			Log.v(LOGTAG,"Album selected id = " +AlbumList.m_selAlbum.m_strAlbumId+" name:"+AlbumList.m_selAlbum.m_strAlbumName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole bitmap is compressed in memory and sent as the "picture" bytes of a
			// photos.upload call, aimed at the album id that AlbumList left in m_selAlbum.
			m_finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			byte[] picdata = baos.toByteArray();
			Bundle params = new Bundle();
			params.putString("method", "photos.upload");
			params.putString("aid", AlbumList.m_selAlbum.m_strAlbumId);
			params.putByteArray("picture", picdata);
			mSpinner.setMessage("Photo's being uploaded");
			// The spinner was made non-cancelable in onCreate, so it stays up until the upload
			// listener dismisses it.
			mSpinner.show();
			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(FriendList.mFacebook);
			mAsyncRunner.request(null,params, "POST", new UploadListener(), null);

		} else if(requestCode == 32665){
			Log.v(LOGTAG, "No Val :" + FriendList.mFacebook);
			// Results with this request code go to the shared Facebook instance's
			// authorizeCallback, but only when that instance exists.
			if(FriendList.mFacebook !=null)
				FriendList.mFacebook.authorizeCallback(requestCode,resultCode,data);

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A successful upload closes the screen. A failed one takes the spinner down and says so, and
	 * the screen stays open.
	 */
	public class UploadListener implements AsyncFacebookRunner.RequestListener {
		/**
		 * Every failure callback hands off to FriendList.onRequestFailed with this screen and its
		 * spinner.
		 */
		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			FriendList.onRequestFailed(SaveScreen.this, mSpinner);
		}
		@Override
		public void onIOException(IOException e, Object state) {
			FriendList.onRequestFailed(SaveScreen.this, mSpinner);
		}
		@Override
		public void onFileNotFoundException(FileNotFoundException e,Object state) {
			FriendList.onRequestFailed(SaveScreen.this, mSpinner);
		}
		@Override
		public void onFacebookError(FacebookError e, Object state) {
			FriendList.onRequestFailed(SaveScreen.this, mSpinner);
		}
		@Override
		public void onComplete(final String response, final Object state) {
			try {
				Log.v(LOGTAG, response);
				// The spinner, toast and finish all touch the UI, so they are posted to the main
				// thread instead of running on the request runner's thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mSpinner.isShowing())
							mSpinner.dismiss();
						Toast.makeText(SaveScreen.this, getString(R.string.save_toast_successfbshare), Toast.LENGTH_SHORT).show();
						// RESULT_OK is set only here, so the caller sees success only after an
						// upload completes.
						setResult(RESULT_OK);
						finish();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	
	}
	
	 private final class LoginDialogListener implements Facebook.DialogListener {
			
			@Override
			public void onCancel() 
			{
	        	// Clearing the marker lets the share button start a new login after a cancel.
	        	m_loginDialog = null;
				Log.d(LOGTAG, "LoginDialogListener.onCancel()");
			}

			public void onComplete(Bundle values){
				
				Log.d(LOGTAG, "LoginDialogListener.onComplete() :" +values);
				// The logged-in user is stored in the shared AlbumList.m_Friend with id "me"
				// before AlbumList is started.
				Friend loggedInUser = new Friend();
				loggedInUser.id="me";
				loggedInUser.name="you";
				AlbumList.m_Friend = loggedInUser;
				Intent intent = new Intent(SaveScreen.this, AlbumList.class);
				intent.putExtra(AlbumList.FROMTAG, AlbumList.FROMSAVE);
				// The chosen album comes back through onActivityResult under REQUEST_CODE, which
				// triggers the upload.
				startActivityForResult(intent, REQUEST_CODE);
				m_loginDialog = null;
				}

			
			@Override
			public void onError(DialogError error) 
			{
				Log.d(LOGTAG, "LoginDialogListener.onError():" +error);
	        	m_loginDialog = null;
			}

			@Override
			public void onFacebookError(FacebookError error) 
			{
				Log.d(LOGTAG, "LoginDialogListener.onFacebookError():" +error);
	        	m_loginDialog = null;
			}


		}
}
