/*
 * Opening screen that loads the signed-in user's friends and lets the user pick one to browse
 * albums. onCreate shows a spinner and requests me/friends through AsyncFacebookRunner.
 * FriendsRequestListener parses the reply on the request thread, puts a "You" row first, and adds
 * the rows to the shared friends list on the UI thread. Tapping a row starts AlbumList for result,
 * and an OK result from there finishes this screen with OK. The static mFacebook session and
 * onRequestFailed are shared with the album screen, and further listener classes handle login,
 * logout and wall-post callbacks.
 */
package com.lorrabex.facebookutil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.lorrabex.photosketch.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendList extends Activity
{

    // Your Facebook Application ID must be set before running this example
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Permission names covering photos and photo tags of both the user and friends, plus
     * offline_access.
     */
    public static String[] PERMISSIONS = new String[] {
		"offline_access",
		"user_photos",
		"user_photo_video_tags",
		"friends_photos",
		"friends_photo_video_tags"};

 /**
  * One session shared by every screen; AlbumList and the adapters read it for requests and the
  * access token.
  */
 public static Facebook mFacebook = new Facebook(APP_ID);

    private ProgressDialog mSpinner;

    /**
     * Final so that the adapter, which wraps this same list, sees rows added later with addAll.
     */
    private final ArrayList<Friend> friends = new ArrayList<Friend>();

    private FriendsArrayAdapter friendsArrayAdapter;
    
    private ListView m_friendListView;
    
    private AsyncFacebookRunner mAsyncRunner;

    
	/**
	 * Request code passed by FriendsArrayAdapter when it starts AlbumList, so that
	 * onActivityResult below matches.
	 */
	public static int REQUEST_CODE = 10100;

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (APP_ID == null) {
            Util.showAlert(this, "Warning", "Facebook Applicaton ID must be set...");
        }

        setContentView(R.layout.friendlist);

        m_friendListView = (ListView) findViewById(R.id.friendsview);

        // Set facebook for the list adapter
        friendsArrayAdapter = new FriendsArrayAdapter(mFacebook, this, R.layout.facebookfriend, friends);
        m_friendListView.setAdapter(friendsArrayAdapter);
        
		// Built from the list view's context, which is this activity.
		mSpinner = new ProgressDialog(m_friendListView.getContext());
		mSpinner.setMessage("Loading...");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mSpinner.show();
		
		// Graph path for the user's friends; the reply arrives on a background thread in
		// FriendsRequestListener.
		mAsyncRunner.request("me/friends", new FriendsRequestListener());
        
    }

	  @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    // An OK result from the AlbumList chain closes this screen with OK too.
		    if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
		    	setResult(RESULT_OK);
		    	finish();
		    }
		    super.onActivityResult(requestCode, resultCode, data);
		}
    
    /**
     * Each callback only logs under the "FB" tag; onComplete also posts an empty task to mHandler.
     */
    public class LoginDialogListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {
            Log.d("FB", "LoginDialogListener.onComplete()");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onFacebookError(FacebookError error) {
            Log.d("FB", "LoginDialogListener.onFacebookError()");
        }

        @Override
        public void onError(DialogError error) {
            Log.d("FB", "LoginDialogListener.onError()");
        }

        @Override
        public void onCancel() {
            Log.d("FB", "LoginDialogListener.onCancel()");
        }
    }


	/**
	 * Created while the activity is constructed, so its tasks run on the main thread.
	 */
	private Handler mHandler = new Handler();
	/*
     * Callback for fetching the user's friend list.
     */
    public class FriendsRequestListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onComplete(String response, Object state) {
			try {
				// process the response here: (executed in background thread)
				mSpinner.dismiss();

				Log.d("Facebook-Example-Friends Request",
						"response.length(): " + response.length());
				Log.d("Facebook-Example-Friends Request", "Response: "
						+ response);

				// The Graph reply is an object whose data array holds one object with name and id
				// per friend.
				JSONObject json = new JSONObject(response); 
				JSONArray d = json.getJSONArray("data");

				// cnt counts friends only; with the "You" row added, three friends give four rows.
				final int cnt = d == null ? 0 : d.length();
				Log.d("Facebook-Example-Friends Request", "d.length(): " + cnt);
				
				// Row for the user: AlbumList turns the id "me" into me() in its query, and the
				// picture URL uses it as a path.
				Friend me = new Friend();
				me.id = "me";
				me.name = "You";
				// The rows are gathered here and join the adapter's list only on the UI thread.
				final ArrayList<Friend> newFriends = new ArrayList<Friend>();
				newFriends.add(me);
				
				for (int i = 0; i < cnt; i++) {
					// (executed in background thread)
					
					final JSONObject o = d.getJSONObject(i);
					// getString throws if a friend lacks a name or id, which sends the whole parse
					// into the catch below.
					final String name = o.getString("name");
					final String id = o.getString("id");

					final Friend friend = new Friend();
					friend.id = id;
					friend.name = name;
	
					newFriends.add(friend);
				}

				// The adapter's list may be changed only on the UI thread, hence the hand-off.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// only update the UI on the main/UI thread
						// set the facebook client for the adapter (used for
						// making requests)

						friends.addAll(newFriends);
						// The adapter is rebuilt on the same friends list and set on the view
						// again.
						friendsArrayAdapter = new FriendsArrayAdapter(
								mFacebook, FriendList.this,
								R.layout.facebookfriend, friends);
						m_friendListView.setAdapter(friendsArrayAdapter);
						// this will redraw all rows (but not requery)
						friendsArrayAdapter.notifyDataSetChanged();
					}
				});
			} catch (JSONException e) {
				// A parse error leaves the list as it was and, like a failed request, is told to
				// the user.
				e.printStackTrace();
				onRequestFailed(FriendList.this, mSpinner);
			}
		}

		@Override
		public void onFacebookError(FacebookError error, Object state) {
			onRequestFailed(FriendList.this, mSpinner);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			onRequestFailed(FriendList.this, mSpinner);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			onRequestFailed(FriendList.this, mSpinner);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			onRequestFailed(FriendList.this, mSpinner);
		}
	}

	/**
	 * Ends a screen's failed Facebook request: its spinner goes and a toast says so. Called from
	 * the request thread.
	 */
	public static void onRequestFailed(final Activity screen, ProgressDialog spinner) {
		// The toast is posted with runOnUiThread because it must be shown from the UI thread.
		spinner.dismiss();
		screen.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(screen, screen.getString(R.string.facebook_toast_requestfailed), Toast.LENGTH_LONG).show();
			}
		});
	}

  

    /**
     * Its constructor is private, so only this activity creates it; the one-argument onComplete
     * empties the friend list and refreshes the adapter on the UI thread, while the interface
     * callbacks below do nothing.
     */
    public class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {
        private LogoutRequestListener() {
        }

        public void onComplete(String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    friends.clear();
                    friendsArrayAdapter.notifyDataSetChanged();
                }
            });

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // do nothing
                }
            });
        }
        
		@Override
		public void onComplete(String response, Object state) {
		}

		@Override
		public void onIOException(IOException e, Object state) {
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
		}
    }

    public class WallPostDialogListener implements Facebook.DialogListener {

        @Override
        public void onComplete(Bundle values) {
            // A successful dialog returns the new post's id; with that id the post is fetched and
            // WallPostRequestListener logs the reply.
            final String postId = values.getString("post_id");
            if (postId != null) {
                Log.d("FB", "Dialog Success! post_id=" + postId);
                mAsyncRunner.request(postId, new WallPostRequestListener());
            } else {
                Log.d("FB", "No wall post made");
            }
        }

        @Override
        public void onFacebookError(FacebookError error) {
        }

        @Override
        public void onError(DialogError error) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Logs the fetched post; its error callbacks do nothing.
     */
    public class WallPostRequestListener implements AsyncFacebookRunner.RequestListener {
        @Override
        public void onComplete(final String response, final Object state) {
            Log.d("Facebook-Example", "Got response: " + response);
        }

		@Override
		public void onIOException(IOException e, Object state) {
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
		}
    }

}
