/*
 * Exercises the friend, album and photo listings and the share upload against a data folder built
 * on disk, which the facebook.data system property points at. Each user is a folder with a "name"
 * file and a "picture", and each album is a subfolder with its own "name" file and PNG photos.
 * Background loads are awaited by polling with TestPictures.waitFor. Three of the tests end by
 * breaking the data so the request fails and the screen shows the failure toast with its spinner
 * gone.
 */
package com.lorrabex.facebookutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.lorrabex.photosketch.CropScreen;
import com.lorrabex.photosketch.ImageUtils;
import com.lorrabex.photosketch.PhotoSketchActivity;
import com.lorrabex.photosketch.R;
import com.lorrabex.photosketch.SaveScreen;
import com.lorrabex.photosketch.TestPictures;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Facebook jobs on a data folder made here: the signed-in user "me" with the albums Holiday
 * (2 photos) and Empty, the friend anna with Trip (26 photos, the last one tall) and the friend bob
 * without albums.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {

	/**
	 * A fresh temporary root for each test keeps files written by one test out of the next.
	 */
	@Rule
	public TemporaryFolder m_Data = new TemporaryFolder();

	/**
	 * Makes the folder at path below the root, writes name into its "name" file as UTF-8, and
	 * returns the folder so that photos or more folders can go into it.
	 */
	private File folder(String path, String name) throws Exception {
		File dir = new File(m_Data.getRoot(), path);
		dir.mkdirs();
		Files.write(new File(dir, "name").toPath(), name.getBytes("UTF-8"));
		return dir;
	}

	/**
	 * Photos are named p01.png, p02.png and so on. The 26th swaps width and height, so Trip,
	 * written with 100 and 50, ends with a 50x100 photo.
	 */
	private void photos(File album, int count, int w, int h) throws Exception {
		for (int n = 1; n <= count; n++)
			TestPictures.write(new File(album, String.format("p%02d.png", n)), n == 26 ? h : w, n == 26 ? w : h);
	}

	@Before
	public void signInOnDataFolder() throws Exception {
		// Set before sign-in and before any screen opens, so every request reads from this test's
		// root.
		System.setProperty("facebook.data", m_Data.getRoot().getPath());
		for (String user : new String[] { "me", "anna", "bob" })
			TestPictures.write(new File(folder(user, user.substring(0, 1).toUpperCase() + user.substring(1)), "picture"), 30, 20);
		photos(folder("me/holiday", "Holiday"), 2, 30, 20);
		folder("me/empty", "Empty");
		photos(folder("anna/trip", "Trip"), 26, 100, 50);
		// The listener ignores the outcome. Idling the main looper afterwards lets the sign-in
		// answer, which it posts later.
		FriendList.mFacebook.authorize(null, FriendList.PERMISSIONS, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {}
			public void onFacebookError(FacebookError e) {}
			public void onError(DialogError e) {}
			public void onCancel() {}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True only when at least one row exists and every row's image is 30 pixels wide, the width of
	 * the profile pictures written in setup.
	 */
	private static boolean picturesLoaded(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.image);
			if (((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 30)
				return false;
		}
		return list.getChildCount() > 0;
	}

	/** Waits for the toast of a failed request; its spinner is gone by then. */
	private static void failed(Activity screen) throws Exception {
		// Polls until the latest toast is the request-failed text.
		TestPictures.waitFor(() -> screen.getString(R.string.facebook_toast_requestfailed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Hands the friend to AlbumList through its static field, with the name equal to the id.
	 * FROMLOAD opens the list for browsing, not for picking a share target.
	 */
	private static AlbumList albums(String id) {
		Friend friend = new Friend();
		friend.id = id;
		friend.name = id;
		AlbumList.m_Friend = friend;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AlbumList.class);
		i.putExtra(AlbumList.FROMTAG, AlbumList.FROMLOAD);
		return Robolectric.buildActivity(AlbumList.class, i).setup().get();
	}

	@Test
	public void friendsYouFirstWithPicturesAndRowOpensAlbums() throws Exception {
		FriendList friends = Robolectric.buildActivity(FriendList.class).setup().get();
		final ListView list = (ListView) friends.findViewById(R.id.friendsview);
		// Three rows: the signed-in user, then the two friends. The user's row is titled "You"
		// rather than by its "Me" name.
		TestPictures.waitFor(() -> list.getChildCount() == 3 && picturesLoaded(list));
		assertEquals("You", text(list.getChildAt(0), R.id.rowtext_top));
		assertEquals("Anna", text(list.getChildAt(1), R.id.rowtext_top));
		assertEquals("Bob", text(list.getChildAt(2), R.id.rowtext_top));

		list.getChildAt(1).performClick();
		ShadowActivity.IntentForResult next = shadowOf(friends).getNextStartedActivityForResult();
		assertEquals(AlbumList.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(AlbumList.FROMLOAD, next.intent.getStringExtra(AlbumList.FROMTAG));
		// The tapped row's friend is stored in the static AlbumList.m_Friend for the next screen.
		assertEquals("anna", AlbumList.m_Friend.id);

		// A response that arrives off the UI thread changes the rows only on the UI thread.
		Thread late = new Thread(() -> friends.new FriendsRequestListener().onComplete("{\"data\":[]}", null));
		late.start();
		late.join();
		assertEquals(list.getCount(), list.getAdapter().getCount());

		// A user folder without its name file makes the request fail.
		new File(m_Data.getRoot(), "carl").mkdir();
		failed(Robolectric.buildActivity(FriendList.class).setup().get());
	}

	@Test
	public void albumsWithCountsAndTheirToasts() throws Exception {
		final AlbumList mine = albums("me");
		// The signed-in user has two album folders, so two rows appear, Empty first and Holiday
		// second.
		TestPictures.waitFor(() -> mine.m_albumListView.getChildCount() == 2);
		View empty = mine.m_albumListView.getChildAt(0), holiday = mine.m_albumListView.getChildAt(1);
		assertEquals("Empty", text(empty, R.id.txtAlbumName));
		assertEquals("0", text(empty, R.id.txtPhotoCount));
		assertEquals("Holiday", text(holiday, R.id.txtAlbumName));
		assertEquals("2", text(holiday, R.id.txtPhotoCount));

		empty.performClick();
		// An album with no photos only shows a toast and starts no screen.
		assertEquals(mine.getString(R.string.albumlist_toast_nophoto), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(mine).peekNextStartedActivity() == null);
		holiday.performClick();
		assertEquals(ImageGrid.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		// The tapped album reaches ImageGrid through the static m_Album, carrying its photo count.
		assertEquals(2, ImageGrid.m_Album.m_nPhotoCnt);

		final AlbumList bobs = albums("bob");
		// A friend with no album folders gets the no-album toast and an empty list.
		TestPictures.waitFor(() -> bobs.getString(R.string.albumlist_toast_noalbum).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, bobs.m_albumListView.getChildCount());

		// An album folder without its name file makes the request fail.
		new File(m_Data.getRoot(), "bob/broken").mkdir();
		failed(albums("bob"));
	}

	@Test
	public void photosPagedByTwentyFiveAndTapOpensCrop() throws Exception {
		// Album ids join the user folder and album folder names with an underscore: anna/trip is
		// "anna_trip".
		ImageGrid.m_Album = new Album();
		ImageGrid.m_Album.m_strAlbumId = "anna_trip";
		ImageGrid.m_Album.m_strAlbumName = "Trip";
		final ImageGrid grid = Robolectric.buildActivity(ImageGrid.class).setup().get();
		// The 26 photos are paged by 25. The first page holds 25 with Prev hidden, and the next
		// page holds 1 with Next hidden.
		TestPictures.waitFor(() -> grid.mGridView.getAdapter() != null && grid.mGridView.getAdapter().getCount() == 25);
		assertEquals(View.GONE, grid.mPrevButton.getVisibility());
		assertEquals(View.VISIBLE, grid.mNextButton.getVisibility());

		grid.mNextButton.performClick();
		TestPictures.waitFor(() -> grid.mGridView.getAdapter().getCount() == 1 && grid.mGridView.getChildCount() == 1);
		assertEquals(View.VISIBLE, grid.mPrevButton.getVisibility());
		assertEquals(View.GONE, grid.mNextButton.getVisibility());

		grid.mGridView.getChildAt(0).performClick();
		// Opening the crop screen waits on the photo being fetched and written, so the start is
		// polled for.
		TestPictures.waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
		Intent crop = shadowOf(grid).getNextStartedActivity();
		assertEquals(CropScreen.class.getName(), crop.getComponent().getClassName());
		String file = crop.getStringExtra(CropScreen.CROP_INPUT_FILENAME);
		assertEquals(PhotoSketchActivity.m_bitmapSrcName, file);
		// The 26th photo is 50x100: fitted into 480x800 it is 400x800.
		Bitmap picked = ImageUtils.loadImageFromFile(grid, file, true);
		assertEquals(400, picked.getWidth());
		assertEquals(800, picked.getHeight());
		// The grid also sets RESULT_OK for whoever started it.
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());

		// An id with no matching folder makes the photo request fail.
		ImageGrid.m_Album.m_strAlbumId = "anna_gone";
		failed(Robolectric.buildActivity(ImageGrid.class).setup().get());
	}

	@Test
	public void shareSignsInPicksAlbumAndUploads() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SaveScreen.class);
		i.putExtra(SaveScreen.FINAL_INPUT_FILENAME,
				TestPictures.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "final.png"), 40, 30));
		final SaveScreen save = Robolectric.buildActivity(SaveScreen.class, i).setup().get();
		save.m_txtShare.performClick();
		// Idling lets the posted sign-in answer arrive, after which SaveScreen starts AlbumList
		// for a result with FROMSAVE.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult pick = shadowOf(save).getNextStartedActivityForResult();
		assertEquals(AlbumList.FROMSAVE, pick.intent.getStringExtra(AlbumList.FROMTAG));

		final AlbumList albums = Robolectric.buildActivity(AlbumList.class, pick.intent).setup().get();
		TestPictures.waitFor(() -> albums.m_albumListView.getChildCount() == 2);
		// Tapping the Holiday row in save mode stores it as m_selAlbum and finishes the list.
		albums.m_albumListView.getChildAt(1).performClick();
		assertEquals("me_holiday", AlbumList.m_selAlbum.m_strAlbumId);
		assertTrue(albums.isFinishing());
		// An upload the service refuses leaves the screen open to try again.
		Album holiday = AlbumList.m_selAlbum;
		// Holiday is set aside and restored after the refused upload, so the retry goes to
		// me_holiday.
		AlbumList.m_selAlbum = new Album();
		AlbumList.m_selAlbum.m_strAlbumId = "anna_trip";
		// Delivering the pick result to SaveScreen starts the upload to m_selAlbum.
		shadowOf(save).receiveResult(pick.intent, Activity.RESULT_OK, null);
		failed(save);
		assertFalse(save.isFinishing());
		AlbumList.m_selAlbum = holiday;
		shadowOf(save).receiveResult(pick.intent, Activity.RESULT_OK, null);
		TestPictures.waitFor(() -> save.isFinishing());
		assertEquals(save.getString(R.string.save_toast_successfbshare), ShadowToast.getTextOfLatestToast());
		// The upload lands in the album folder as upload_1.jpg, and its width of 40 shows it is
		// the shared picture.
		File upload = new File(m_Data.getRoot(), "me/holiday/upload_1.jpg");
		assertEquals(40, ImageUtils.loadImageFromFile(save, upload.getPath(), true).getWidth());

		// A second SaveScreen on the same input: two share taps in a row end with the login-cancel
		// toast and the screen finishing.
		SaveScreen again = Robolectric.buildActivity(SaveScreen.class, i).setup().get();
		again.m_txtShare.performClick();
		again.m_txtShare.performClick();
		assertEquals(save.getString(R.string.save_toast_logincancel), ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
	}
}
