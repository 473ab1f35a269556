/*
 * Turns each Friend into a list row that shows the name and a profile picture, and opens that
 * friend's albums on tap. The picture is queued on ImageLoader from a Graph URL built from the
 * friend's id and the session's access token. A tap stores the friend in AlbumList.m_Friend and
 * starts AlbumList in load mode for result. It uses FriendList's request code so that the host
 * FriendList can react to the OK.
 */
package com.lorrabex.facebookutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrabex.photosketch.R;
import com.facebook.android.Facebook;
import com.facebook.android.ImageLoader;

import java.util.ArrayList;

public class FriendsArrayAdapter extends ArrayAdapter<Friend> {
	private Facebook facebook;
	private final Activity context;
	private final ArrayList<Friend> friends;
	private int resourceId;
	public ImageLoader imageLoader;

	public final static String LOGTAG = "FriendsArrayAdapter";
	public FriendsArrayAdapter(Facebook _facebook, Activity _context,
			int resource, ArrayList<Friend> _friends) {
		super(_context, resource, _friends);
		this.facebook = _facebook;
		this.context = _context;
		this.friends = _friends;
		this.resourceId = resource;
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View fbFriend = convertView;
		// Inflates a row only when no recycled view is passed.
		if (fbFriend == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			fbFriend = inflater.inflate(resourceId, null);
		}

		final Friend f = friends.get(position);
		TextView topText = (TextView) fbFriend.findViewById(R.id.rowtext_top);
		topText.setText(f.name);
			
		ImageView image = (ImageView) fbFriend.findViewById(R.id.image);
				
		// For the "You" row the id "me" makes the path me/picture.
		imageLoader.queue(image, Facebook.GRAPH_BASE_URL + f.id + "/picture?access_token="
				+ this.facebook.getAccessToken(), true);
		
		fbFriend.setOnClickListener(new View.OnClickListener() {
			 @Override
			    public void onClick(View view) {
					// AlbumList reads this static field in onCreate, so it must be set before the
					// intent starts.
					AlbumList.m_Friend = f;
					
					Intent i = new Intent(context, AlbumList.class);
					i.putExtra(AlbumList.FROMTAG, AlbumList.FROMLOAD);
			    	context.startActivityForResult(i, FriendList.REQUEST_CODE);
			    }
		});
		
		return fbFriend;
	}
}
