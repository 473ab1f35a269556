/*
 * Lists a friend's photo albums and lets the user pick one. Before starting it, callers must set
 * the static m_Friend and put a FROMTAG extra: FROMSAVE puts the screen in save mode, and any
 * other value puts it in browse mode. onCreate sends an FQL query through the shared
 * FriendList.mFacebook session. AlbumsListener parses the reply on the request thread, then hands
 * the finished list to the UI thread for AlbumArrayAdapter. A tapped row either returns the album
 * through the static m_selAlbum or opens ImageGrid, whose OK result closes this screen with OK as
 * well.
 */
package com.lorrabex.facebookutil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrabex.photosketch.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumList extends Activity{
	public static final String FROMTAG = "AlbumList_From";
	public static final String FROMLOAD = "FromLoad";
	public static final String FROMSAVE = "FromSave";
	
	public static final String LOGTAG = "AlbumList";
	/**
	 * Request code for ImageGrid; it differs from FriendList's 10100, so each screen's
	 * onActivityResult matches only its own child.
	 */
	public static int REQUEST_CODE = 10101;
	
	/**
	 * Album picked in save mode, which the caller reads after this screen returns RESULT_OK.
	 */
	public static Album m_selAlbum = null;
	/**
	 * Must be set before this screen starts; onCreate reads its name and id.
	 */
	public static Friend m_Friend;
    ArrayList<Album> albums;
    
	TextView m_txtUserName;
	ListView m_albumListView;

	/**
	 * Runs on the request thread, so views are touched only inside runOnUiThread, and every
	 * failure path ends in FriendList.onRequestFailed.
	 */
	public class AlbumsListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onComplete(String response, Object state) {
			try {
				mSpinner.dismiss();

				Log.d(LOGTAG, "response.length(): " + response.length());
				Log.d(LOGTAG, "Response: " + response);

				// The FQL reply is a bare JSON array of album objects, not wrapped in a data
				// field.
				final JSONArray d = new JSONArray(response);
				int cnt = d.length();
				final ArrayList<Album> albumList = new ArrayList<Album>();

				Log.d(LOGTAG, "d.length(): " + cnt);
				
				for (int albumID = 0; albumID < cnt; ++albumID) {
					Album album = new Album();

					JSONObject aObject = d.getJSONObject(albumID);

					// A missing key leaves its field at the default: null for the id and name, 0
					// for the count.
					if (aObject.has("aid")) {
						album.m_strAlbumId = aObject.getString("aid");
					}
					if (aObject.has("size")) {
						// size is parsed from its string form; a non-numeric value throws into the
						// catch below, so the whole list fails.
						album.m_nPhotoCnt = Integer.parseInt(aObject.getString("size"));
					}
					if (aObject.has("name")) {
						album.m_strAlbumName = aObject.getString("name");
					} 
					
					albumList.add(album);
					Log.d(LOGTAG, "Album: " + album.m_strAlbumName + " Cnt:" + album.m_nPhotoCnt);

				}
				
				// With no albums the adapter is never set and only a toast appears.
				if(albumList.size() > 0)
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// albums is replaced only on the UI thread, where the adapter reads
							// it.
							albums = albumList;		
				            AlbumArrayAdapter albumArrayAdapter = new AlbumArrayAdapter(
				            		FriendList.mFacebook, AlbumList.this, R.layout.albumitem, albums);

							m_albumListView.setAdapter(albumArrayAdapter);
						}
					});
					
				}
				else
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AlbumList.this, getString(R.string.albumlist_toast_noalbum),Toast.LENGTH_LONG).show();
						}
					});
				}

			} catch (Exception e) {
				// A parse failure is logged and, like a failed request, told to the user.
				Log.w("Facebook-Example", "JSON Error in response");
				FriendList.onRequestFailed(AlbumList.this, mSpinner);
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			FriendList.onRequestFailed(AlbumList.this, mSpinner);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			FriendList.onRequestFailed(AlbumList.this, mSpinner);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			FriendList.onRequestFailed(AlbumList.this, mSpinner);
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			FriendList.onRequestFailed(AlbumList.this, mSpinner);
		}
		
	}

	ProgressDialog mSpinner;
	AsyncFacebookRunner mAsyncRunner;
	
	public boolean bFromSave;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.albumlist);
        
        m_txtUserName = (TextView) (findViewById(R.id.txtUserName));
        
        // getStringExtra returns null when the extra is absent, so the FROMTAG extra is required
        // here.
        if(getIntent().getStringExtra(FROMTAG).equals(FROMSAVE) == true)
        {
        	bFromSave = true;
        	m_txtUserName.setText(getString(R.string.albumlist_savequestion));

        	m_txtUserName.setGravity(Gravity.CENTER);
        	
        	Log.v(LOGTAG, "from save screen");
        }
        else
        {
        	bFromSave = false;
        	m_txtUserName.setText("Photos of " + m_Friend.name);
        	Log.v(LOGTAG, "from friend list");
        }
        
		m_albumListView = (ListView) findViewById(R.id.albumsview);
		
		// The spinner stays up until the listener dismisses it on success or failure.
		mSpinner = new ProgressDialog(this);
		mSpinner.setMessage("Loading...");
		mAsyncRunner = new AsyncFacebookRunner(FriendList.mFacebook);
		mSpinner.show();
		
		String strUserId = m_Friend.id;
		// The user's own row carries the id "me", which FQL needs as the call me(); "me" gives
		// owner=me(), while an id such as 12345 gives owner=12345.
		if (strUserId.equals("me"))
			strUserId += "()";
		
		String fql = "SELECT aid, name, size FROM album WHERE owner="
				+ strUserId;
		// With no graph path, the call is made with the method named in params, here fql.query
		// carrying the query text.
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", fql);
		mAsyncRunner.request(null, params, new AlbumsListener());

    }
    
	  @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    // ImageGrid's OK result propagates: this screen returns OK and closes, so its own
		    // caller can react in turn.
		    if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
		    	setResult(RESULT_OK);
		    	finish();
		    }
		    super.onActivityResult(requestCode, resultCode, data);
		}
	
	private class AlbumArrayAdapter extends ArrayAdapter<Album> {
        private final Context context;
        private int resourceId;
        ArrayList<Album> albums;
        
        public AlbumArrayAdapter(Facebook facebook, Activity _context, int resource, ArrayList<Album> _albums) {
            super(_context, resource, _albums);
            context = _context;
            albums = _albums;
            resourceId = resource;
        }
         
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View albumlayout = convertView;
            // Reuses the recycled row when the list passes one and inflates a new one only
            // otherwise.
            if(albumlayout == null){
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    albumlayout = inflater.inflate(resourceId, null);
            }
             
            final Album album = albums.get(position);
             
            TextView txtAlbumName = (TextView) albumlayout.findViewById(R.id.txtAlbumName);
            txtAlbumName.setText(album.m_strAlbumName);
             
            TextView txtPhotocnt = (TextView) albumlayout.findViewById(R.id.txtPhotoCount);
            txtPhotocnt.setText(String.valueOf(album.m_nPhotoCnt)); 
            
            // A new listener is set on every bind, so a recycled row acts on the album it now
            // shows.
            albumlayout.setOnClickListener(new View.OnClickListener() {
    			 @Override
				public void onClick(View view) {
					// Save mode ends here, with the album handed back through m_selAlbum and
					// RESULT_OK.
					if(bFromSave == true)
					{
						m_selAlbum = album;
						setResult(RESULT_OK);
						finish();
					}
					else
					{
						// Browse mode refuses empty albums; an album whose size key was missing
						// also counts as 0 and is refused.
						if(album.m_nPhotoCnt <= 0)
							Toast.makeText(context, context.getString(R.string.albumlist_toast_nophoto),Toast.LENGTH_SHORT).show();
						else
						{
							// ImageGrid takes its album from this static field, so it is set
							// before the intent starts.
							ImageGrid.m_Album = album;
			    			
			    			Intent i = new Intent(context, ImageGrid.class);
			    	    	((Activity)context).startActivityForResult(i, REQUEST_CODE);
						}
					}
				}
				
			 });
            return albumlayout;
        }
    }
}
