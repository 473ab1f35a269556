/*
 * Lists the photos of one album in a paged grid, and opens the crop screen for the photo the user
 * taps. onCreate sends a query for the album's photos, and AlbumImagesListener parses the reply
 * into the photos list. updatePhotos cuts the current page of up to MAX_PHOTOS into showingPhotos
 * and puts a new ImageAdapter on the grid. Tapping a thumbnail downloads the full image on a
 * worker thread, fits it into 480x800 and saves it. The saved file name is passed to CropScreen,
 * and this activity then finishes. The spinner is shared by the query and the download, and each
 * of them dismisses it when done.
 */
package com.lorrabex.facebookutil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorrabex.photosketch.CropScreen;
import com.lorrabex.photosketch.ImageUtils;
import com.lorrabex.photosketch.PhotoSketchActivity;
import com.lorrabex.photosketch.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.facebook.android.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageGrid extends Activity {
    /**
     * Page size: updatePhotos shows at most this many photos per page, and the page count is
     * worked out from it.
     */
    public static final int MAX_PHOTOS = 25;

    public static final String LOGTAG = "ImageGrid";

    public static final String IMAGE_OUT_FILENAME = "imggrid";

    /**
     * Static input read in onCreate for the title and the query, so it must be set before this
     * activity is started.
     */
    public static Album m_Album;

    public ImageLoader imageLoader = ImageLoader.getInstance();

    public GridView mGridView;

    public Button mPrevButton;

    public Button mNextButton;

    /**
     * Every photo parsed from the query reply; AlbumImagesListener replaces the whole list, and
     * updatePhotos pages through it.
     */
    public ArrayList<Photo> photos;

    /**
     * Photos on the current page only; getView reads from this list by position, so it must match
     * the list given to the adapter.
     */
    public ArrayList<Photo> showingPhotos;

    private ProgressDialog mSpinner;

    AsyncFacebookRunner mAsyncRunner;

    /**
     * Zero-based page index; the buttons change it freely and updatePhotos clamps it before use.
     */
    private int m_nPage = 0;

    /**
     * Called from the listener's callback thread and from button clicks, so every view change is
     * posted with runOnUiThread.
     */
    public void updatePhotos() {
        // For example, 60 photos give ceil(60 / 25.0) = 3 pages, numbered 0 to 2.
        final int totalPages = (int) Math.ceil(photos.size() / (double) MAX_PHOTOS);
        // Clamps the page into 0..totalPages-1, so extra Prev or Next clicks cannot run past
        // either end.
        if (m_nPage >= (totalPages - 1)) {
            m_nPage = totalPages - 1;
        } else if (m_nPage < 0) {
            m_nPage = 0;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Prev is hidden on the first page and Next on the last; both are hidden when
                // everything fits on one page.
                if (totalPages > 1) {
                    if (m_nPage == 0) {
                        mPrevButton.setVisibility(View.GONE);
                        mNextButton.setVisibility(View.VISIBLE);
                    } else if (m_nPage == (totalPages - 1)) {
                        mPrevButton.setVisibility(View.VISIBLE);
                        mNextButton.setVisibility(View.GONE);
                    } else {
                        mPrevButton.setVisibility(View.VISIBLE);
                        mNextButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    mPrevButton.setVisibility(View.GONE);
                    mNextButton.setVisibility(View.GONE);
                }
            }
        });

        // Copies the page's slice; on page 2 of 60 photos this takes indices 50 to 59, and the
        // loop stops at the end of photos.
        showingPhotos = new ArrayList<Photo>();
        for (int i = 0; i < MAX_PHOTOS; i++) {
            if ((m_nPage * MAX_PHOTOS) + i < photos.size()) {
                showingPhotos.add(photos.get((m_nPage * MAX_PHOTOS) + i));
            } else {
                break;
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter is built for each page so the grid shows only showingPhotos.
                ImageAdapter imageArrayAdapter = new ImageAdapter(ImageGrid.this,
                        android.R.layout.simple_list_item_1, showingPhotos);
                mGridView.setAdapter(imageArrayAdapter);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagegrid);
        setTitle(m_Album.m_strAlbumName);

        mSpinner = new ProgressDialog(this);
        mSpinner.setMessage("Loading...");
        mSpinner.setCancelable(false);
        // Uses the shared Facebook session held in FriendList.mFacebook.
        mAsyncRunner = new AsyncFacebookRunner(FriendList.mFacebook);

        // The spinner is not cancelable. The listener dismisses it when the request ends, with
        // photos or with an error.
        mSpinner.show();

        mGridView = (GridView) findViewById(R.id.gridFbView);
        mPrevButton = (Button) findViewById(R.id.btnPrev);
        mNextButton = (Button) findViewById(R.id.btnLoadMore);

        // Both buttons only move the page index; updatePhotos clamps it and redraws the grid.
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_nPage--;
                updatePhotos();
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_nPage++;
                updatePhotos();
            }
        });

        m_nPage = 0;

        // Asks for the photo id and three image URLs of every photo in the chosen album.
        String query = "SELECT pid, src_small, src, src_big FROM photo WHERE aid=\""
                + m_Album.m_strAlbumId + "\"";
        Bundle params = new Bundle();
        params.putString("method", "fql.query");
        params.putString("query", query);
        // The reply or the error arrives later in AlbumImagesListener, and the spinner shown above
        // stays up until then.
        mAsyncRunner.request(null, params, new AlbumImagesListener());
    }

    /**
     * Grid adapter: a placeholder view for each photo, a queued thumbnail load, and a tap handler
     * that starts the download.
     */
    public class ImageAdapter extends ArrayAdapter<Photo> {

        private Context mContext;

        private ArrayList<Photo> items = null;

        @Override
        public int getCount() {
            // Counts the list given at construction, which updatePhotos makes the same list as
            // showingPhotos.
            return items.size();
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                imageView.setAdjustViewBounds(false);
            } else {
                imageView = (ImageView) convertView;
            }

            // Puts the placeholder back first, so a recycled view does not show the previous photo
            // while the new thumbnail loads.
            imageView.setImageResource(R.drawable.fb);
            imageLoader.queue(imageView, showingPhotos.get(position).thumbnail, true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner is shown before the worker thread starts and stays up through
                    // the whole download and resize.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSpinner.setMessage("Downloading image, please wait for a few seconds");
                            mSpinner.show();
                        }
                    });

                    // Downloading runs off the UI thread, because Android does not allow network
                    // calls on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                URL sourceUrl = new URL(showingPhotos.get(position).source);
                                InputStream in = (InputStream) sourceUrl.getContent();
                                // decodeStream returns null for data it cannot decode; the
                                // getWidth call below then throws, which lands in the general
                                // catch.
                                Bitmap bitmapIn = BitmapFactory.decodeStream(in);
                                in.close();

                                int imgW = bitmapIn.getWidth();
                                int imgH = bitmapIn.getHeight();
                                // The target box is 480x800 in all cases; the image is scaled to
                                // fit inside it with its aspect ratio kept.
                                int layW = 480;
                                int layH = 800;

                                int newW = layW, newH = layH;
                                float orgAspect = (float) imgW / imgH;
                                // A 1000x500 image (aspect 2.0) gives 800*2 = 1600, not below 480,
                                // so the else branch gives 480x240; a 500x1000 image (aspect 0.5)
                                // gives 400 < 480, so it becomes 400x800.
                                if (layW > (layH * orgAspect)) // too wide aspect ratio
                                {
                                    newW = (int) (layH * orgAspect);
                                    newH = layH;
                                } else if (layH > (layW / orgAspect)) // too high
                                                                      // aspect
                                                                      // ratio
                                {
                                    newW = layW;
                                    newH = (int) (layW / orgAspect);
                                }

                                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapIn, newW,
                                        newH, true);

                                // When the size is unchanged the scaled bitmap can be the very
                                // object bitmapIn, so the original is recycled only when the size
                                // changed.
                                if (newW != imgW || newH != imgH)
                                    bitmapIn.recycle();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mSpinner.isShowing())
                                            mSpinner.dismiss();
                                    }
                                });

                                Log.v(LOGTAG,
                                        "Width: " + resizedBitmap.getWidth() + ", Height:"
                                                + resizedBitmap.getHeight());
                                // The resized bitmap is saved to a file, and the returned name is
                                // the only thing handed on to the next screen.
                                String filename = ImageUtils.saveImageToFile(IMAGE_OUT_FILENAME,
                                        resizedBitmap, true, true);
                                // The name is also published on PhotoSketchActivity, which other
                                // screens can read.
                                PhotoSketchActivity.m_bitmapSrcName = filename;

                                // When saving fails the name is null and no screen opens; the
                                // spinner was already dismissed above.
                                if (filename != null) {
                                    Intent i = new Intent(ImageGrid.this, CropScreen.class);
                                    i.putExtra(CropScreen.CROP_INPUT_FILENAME, filename);
                                    startActivity(i);
                                    // Sets RESULT_OK for whoever started this activity, then
                                    // closes it so Back does not come here.
                                    ImageGrid.this.setResult(Activity.RESULT_OK);
                                    ImageGrid.this.finish();
                                }
                                // Returning skips the trailing dismiss below, which only runs on
                                // the exception paths.
                                return;

                            } catch (FileNotFoundException e) {
                                Log.v(LOGTAG, "Unable to download picture");
                                showAlert(getString(R.string.imagegrid_toast_unabledownload));
                                e.printStackTrace();
                            } catch (IOException e) {
                                Log.v(LOGTAG, "Unable to download picture");
                                showAlert(getString(R.string.imagegrid_toast_unabledownload));
                                e.printStackTrace();
                            } catch (Exception e) {
                                Log.v(LOGTAG, "Thread error");
                                showAlert(getString(R.string.imagegrid_toast_unabledownload));
                                e.printStackTrace();
                            }

                            // Reached only after an exception, since the success path returns
                            // first.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSpinner.isShowing())
                                        mSpinner.dismiss();
                                }
                            });
                        }
                    }).start();
                }
            });
            return imageView;
        }

        public ImageAdapter(Context context, int resource, ArrayList<Photo> s) {
            super(context, resource, s);
            mContext = context;
            items = s;
        }
    }

    // Show alert
    public void showAlert(final String strAlert) {
        // Posts the toast to the UI thread, so the download thread can call this.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ImageGrid.this, strAlert, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns the query reply into Photo objects and fills the grid; all four failure callbacks hand
     * off to FriendList.onRequestFailed.
     */
    public class AlbumImagesListener implements AsyncFacebookRunner.RequestListener {
        public void onComplete(String response, Object state) {
            ArrayList<Photo> tmpPhotos = new ArrayList<Photo>();

            try {
                Log.d(LOGTAG, "response.length(): " + response.length());

                Log.d(LOGTAG, "Response: " + response);

                // The reply must be a JSON array with one object per photo; anything else throws
                // into the catch below.
                JSONArray d = new JSONArray(response);

                int len = d.length();
                Log.d(LOGTAG, "d.length(): " + len);

                for (int i = 0; i < len; i++) {
                    JSONObject photoObject = d.getJSONObject(i);
                    Photo photo = new Photo();

                    // Prefers the small image as the thumbnail and falls back to src when
                    // src_small is absent.
                    if (photoObject.has("src_small")) {
                        photo.thumbnail = photoObject.getString("src_small");
                    }
                    if (photo.thumbnail == null) {
                        photo.thumbnail = photoObject.getString("src");
                    }

                    // Prefers the big image as the download source and falls back to src when
                    // src_big is absent.
                    if (photoObject.has("src_big")) {
                        photo.source = photoObject.getString("src_big");
                    }
                    if (photo.source == null) {
                        photo.source = photoObject.getString("src");
                    }

                    // pid is required; if it is missing, getString throws and parsing stops at
                    // this photo.
                    photo.id = photoObject.getString("pid");

                    tmpPhotos.add(photo);
                    Log.d(LOGTAG, "Photo: " + photo);
                }
            } catch (Exception ex) {
                // The catch is outside the loop, so photos parsed before a bad entry are kept and
                // still shown.
                Log.w("Facebook-Example", "JSON Error in response");
            }

            // Only a non-empty result replaces photos and resets to page 0; an empty or unreadable
            // reply leaves the grid as it was and shows a toast.
            if (tmpPhotos.size() > 0) {
                m_nPage = 0;
                photos = tmpPhotos;

                updatePhotos();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ImageGrid.this,
                                ImageGrid.this.getString(R.string.imagegrid_toast_noalbum),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Dismissed after both outcomes, so the non-cancelable spinner cannot stay up after a
            // reply.
            mSpinner.dismiss();
        }

        @Override
        public void onIOException(IOException e, Object state) {
            // Each error type is handled the same way, with the activity and the spinner passed to
            // the shared handler.
            FriendList.onRequestFailed(ImageGrid.this, mSpinner);
        }

        @Override
        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            FriendList.onRequestFailed(ImageGrid.this, mSpinner);
        }

        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
            FriendList.onRequestFailed(ImageGrid.this, mSpinner);
        }

        @Override
        public void onFacebookError(FacebookError e, Object state) {
            FriendList.onRequestFailed(ImageGrid.this, mSpinner);
        }
    }
}
