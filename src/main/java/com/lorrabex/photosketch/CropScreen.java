/*
 * Lets the user mark a rectangle on an image loaded from the file named in the intent, then crops
 * that region and opens PhotoEditScreen with it. The image is the background of CropView, which is
 * sized and padded to fit the container with the aspect ratio kept. m_scaleFactor records how view
 * pixels map back to bitmap pixels. onTouch moves crop_rect with one finger or sets its corners
 * with two, and CropView.onDraw draws it. onClick normalises and clips crop_rect, scales it to
 * bitmap pixels, crops, saves the result under CROPFILENAME and passes its name on.
 */
package com.lorrabex.photosketch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class CropScreen extends Activity implements View.OnTouchListener, View.OnClickListener {
    public final String LOGTAG = "CropScreen";

    /**
     * File name from the CROP_INPUT_FILENAME extra, from which the source bitmap is loaded.
     */
    public String m_bitmapOrgName;

    public String m_bitmapCropName;

    public Bitmap m_bitmapOrg;

    public Bitmap m_bitmapCrop;

    public BitmapDrawable m_bitmapDrawable;

    public static final String CROP_INPUT_FILENAME = "CROP_INPUT_FILENAME";

    public static final String CROPFILENAME = "cropped";

    public TextView m_txtCrop;

    public LinearLayout m_lCropContent;

    public CropView m_vCropView;

    /**
     * View pixels per bitmap pixel; onClick divides by it to turn crop_rect into bitmap
     * coordinates.
     */
    public float m_scaleFactor;

    public int paddinglr;

    public int paddingtb;

    /**
     * Crop rectangle in CropView coordinates; while two fingers set it, left may exceed right or
     * top exceed bottom, so readers take min and max.
     */
    public Rect crop_rect = null;

    /**
     * Pointer ids of the two corner fingers; -1 means no finger is assigned to that corner.
     */
    public int crop_lefttop_id = -1;

    public int crop_rightbottom_id = -1;

    /**
     * Copy of crop_rect taken when a drag starts; every move offsets this copy, not the current
     * rect.
     */
    public Rect m_DragRect = null;

    public Point m_DragStart = null;

    public int m_DragStartId = 0;

    public Point m_DragEnd = null;

    // TODO: find the default starting touch state
    // may use a timer
    enum TOUCHSTATE {
        /**
         * NONE is idle, DRAG moves the rectangle with one finger, and MULTISETTING places its
         * corners with two fingers.
         */
        NONE, DRAG, MULTISETTING
    }

    TOUCHSTATE m_touchState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropedit);

        m_txtCrop = (TextView) this.findViewById(R.id.txtCrop);
        m_lCropContent = (LinearLayout) this.findViewById(R.id.layoutCropContent);
        m_txtCrop.setOnClickListener(this);
        m_vCropView = new CropView(this);
        m_vCropView.setOnTouchListener(this);
        m_lCropContent.addView(m_vCropView, LinearLayout.LayoutParams.FILL_PARENT);

        // get the input file name
        m_bitmapOrgName = getIntent().getStringExtra(CROP_INPUT_FILENAME);

        // load image from file
        m_bitmapOrg = ImageUtils.loadImageFromFile(this, m_bitmapOrgName, true);

        // When the image cannot be loaded the activity closes at once, and none of the crop state
        // below is set up.
        if (m_bitmapOrg == null) {
            finish();
        } else {
            // TODO: on the screen rotate, ensure the normalizing scale exist
            ViewTreeObserver vto = m_lCropContent.getViewTreeObserver();
            // View sizes are zero until layout, so the fit is worked out here; this runs on every
            // layout pass and resets crop_rect each time.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // normalize the size of the view to be able to keep aspect
                    // ratio and no matter what the original size is
                    int imgW = m_bitmapOrg.getWidth();
                    int imgH = m_bitmapOrg.getHeight();
                    // TODO: this should be the size of container
                    // because of the padding
                    int layW = m_lCropContent.getWidth();
                    int layH = m_lCropContent.getHeight();
                    int newW = layW, newH = layH;
                    // For example, a 1200x800 image (aspect 1.5) in a 600x900 container: 600 >
                    // 1350 fails, 900 > 400 holds, so the fit is 600x400.
                    float orgAspect = (float) imgW / imgH;
                    if (layW > (layH * orgAspect)) // too wide aspect ratio
                    {
                        newW = (int) (layH * orgAspect);
                        newH = layH;
                    } else if (layH > (layW / orgAspect)) // too high aspect
                                                          // ratio
                    {
                        newW = layW;
                        newH = (int) (layW / orgAspect);
                    }

                    // Equal padding on opposite sides centres the fitted area; in the example,
                    // paddinglr is 0 and paddingtb is (900-400)/2 = 250.
                    paddinglr = (layW - newW) / 2;
                    paddingtb = (layH - newH) / 2;
                    // In the example this is 600/1200 = 0.5, so one view pixel covers two bitmap
                    // pixels.
                    m_scaleFactor = (float) newW / imgW;
                    m_bitmapDrawable = new BitmapDrawable(getResources(), m_bitmapOrg);
                    // Padding shrinks CropView to the fitted size, so its stretched background
                    // keeps the image's aspect ratio and view (0,0) is bitmap (0,0).
                    m_lCropContent.setPadding(paddinglr, paddingtb, paddinglr, paddingtb);
                    m_vCropView.setBackgroundDrawable(m_bitmapDrawable);

                    // calculate view coordinate
                    crop_rect = new Rect((m_vCropView.getWidth() / 10),
                            (m_vCropView.getHeight() / 10), (m_vCropView.getWidth() * 9 / 10),
                            (m_vCropView.getHeight() * 9 / 10));
                }
            });

            // Starts empty but non-null, so onDraw and onTouch work before the first layout sets
            // the real rectangle.
            crop_rect = new Rect();

            // The points are allocated here because onTouch writes to their fields rather than
            // replacing them.
            m_DragStart = new Point();
            m_DragEnd = new Point();
            m_DragStartId = -1;
            m_touchState = TOUCHSTATE.NONE;
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Send the start action to the default tracker.
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Send the stop action to the default tracker.
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.activityStop(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking drops the pointer index bits, so secondary-pointer events match the
        // ACTION_POINTER_UP case.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only for a single finger that lands inside the current rectangle
                // and only when no gesture is under way.
                if (event.getPointerCount() == 1 && m_touchState == TOUCHSTATE.NONE)
                    if (crop_rect != null
                            && crop_rect.contains((int) event.getX(0), (int) event.getY(0))) {
                        m_touchState = TOUCHSTATE.DRAG;
                        m_DragStart.x = (int) event.getX(0);
                        m_DragStart.y = (int) event.getY(0);
                        m_DragStartId = event.getPointerId(0);
                        m_DragRect = new Rect(crop_rect);
                    }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Lifting the drag finger applies its final offset and ends the drag; ending a
                // two-finger setting puts the corners in order.
                for (int i = 0; i < event.getPointerCount(); i++) {

                    if (m_touchState == TOUCHSTATE.DRAG) {
                        if (event.getPointerId(i) == m_DragStartId) {
                            m_DragEnd.x = (int) event.getX(i);
                            m_DragEnd.y = (int) event.getY(i);
                            m_touchState = TOUCHSTATE.NONE;
                            crop_rect = new Rect(m_DragRect);
                            crop_rect.offset(m_DragEnd.x - m_DragStart.x, m_DragEnd.y
                                    - m_DragStart.y);
                            m_DragRect = null;
                        }
                    } else if (m_touchState == TOUCHSTATE.MULTISETTING) {
                        m_touchState = TOUCHSTATE.NONE; // No more multi-touch
                                                        // after one of the
                                                        // finger up
                        Rect rect = new Rect();
                        // Sorts the corners so that left <= right and top <= bottom once the
                        // fingers have crossed.
                        rect.left = Math.min(crop_rect.left, crop_rect.right);
                        rect.right = Math.max(crop_rect.left, crop_rect.right);
                        rect.top = Math.min(crop_rect.top, crop_rect.bottom);
                        rect.bottom = Math.max(crop_rect.top, crop_rect.bottom);
                        crop_rect = new Rect(rect);
                    }
                }
            }
                break;

            case MotionEvent.ACTION_MOVE: {
                // A second finger switches to corner setting, even during a drag; the first two
                // pointers become the top-left and bottom-right corners.
                if (event.getPointerCount() > 1) {
                    m_touchState = TOUCHSTATE.MULTISETTING;
                    crop_lefttop_id = event.getPointerId(0); // default to first
                                                             // 2 fingers
                    crop_rightbottom_id = event.getPointerId(1);
                }

                for (int i = 0; i < event.getPointerCount(); i++) {
                    if (m_touchState == TOUCHSTATE.DRAG) {
                        if (event.getPointerId(i) == m_DragStartId) {
                            m_DragEnd.x = (int) event.getX(i);
                            m_DragEnd.y = (int) event.getY(i);
                            // The offset is recomputed from the start snapshot, so it does not
                            // build up: rect (50,50,200,200) with start (100,100) and finger at
                            // (130,90) becomes (80,40,230,190).
                            crop_rect = new Rect(m_DragRect);
                            crop_rect.offset(m_DragEnd.x - m_DragStart.x, m_DragEnd.y
                                    - m_DragStart.y);
                        }
                    } else if (m_touchState == TOUCHSTATE.MULTISETTING) {
                        // Each corner follows its own finger, and any further fingers are ignored.
                        if (event.getPointerId(i) == crop_lefttop_id) {
                            crop_rect.left = (int) event.getX(i);
                            crop_rect.top = (int) event.getY(i);
                        } else if (event.getPointerId(i) == crop_rightbottom_id) {
                            crop_rect.right = (int) event.getX(i);
                            crop_rect.bottom = (int) event.getY(i);
                        }
                    }
                }
            }
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                if (m_touchState == TOUCHSTATE.MULTISETTING) {
                    // getActionIndex gives the lifted finger, whose last position is saved before
                    // its corner id is cleared.
                    int p = event.getActionIndex();

                    // TODO: may handle the situation when the touch point
                    // is farther than the current container
                    if (event.getPointerId(p) == crop_lefttop_id) {
                        crop_rect.left = (int) event.getX(p);
                        crop_rect.top = (int) event.getY(p);
                        crop_lefttop_id = -1;
                    } else if (event.getPointerId(p) == crop_rightbottom_id) {
                        crop_rect.right = (int) event.getX(p);
                        crop_rect.bottom = (int) event.getY(p);
                        crop_rightbottom_id = -1;
                    }

                }
            }
                break;
        }

        // Redraws the rectangle after every event; returning true keeps the following events of
        // the gesture coming to this listener.
        view.invalidate();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == m_txtCrop) {
            // crop out the image now
            if (crop_rect == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CropScreen.this,
                                CropScreen.this.getString(R.string.cropedit_toast_nopixel),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // Works on a copy, so a rejected crop leaves the on-screen rectangle as it was.
                Rect tmpRect = new Rect(crop_rect);
                tmpRect.sort();
                // Clip to the view first, so a rectangle dragged partly off-screen crops only
                // visible pixels, and one dragged wholly off-screen crops none.
                if (!tmpRect.intersect(0, 0, m_vCropView.getWidth(), m_vCropView.getHeight()))
                    tmpRect.setEmpty();

                Rect finalCrop = new Rect();
                // Converts to bitmap pixels: with a scale of 0.5, view (30,40,130,140) becomes
                // (60,80,260,280).
                finalCrop.left = (int) (Math.min(tmpRect.left, tmpRect.right) / m_scaleFactor);
                finalCrop.right = (int) (Math.max(tmpRect.left, tmpRect.right) / m_scaleFactor);
                finalCrop.top = (int) (Math.min(tmpRect.top, tmpRect.bottom) / m_scaleFactor);
                finalCrop.bottom = (int) (Math.max(tmpRect.top, tmpRect.bottom) / m_scaleFactor);

                // Both sides must be at least 20 bitmap pixels; an empty rectangle from an
                // off-screen drag fails here and shows the too-small toast.
                if (Math.abs(finalCrop.right - finalCrop.left) >= 20
                        && Math.abs(finalCrop.bottom - finalCrop.top) >= 20) {
                    // Clamps to the bitmap so rounding in the division cannot ask createBitmap for
                    // pixels past its edges.
                    finalCrop.intersect(0, 0, m_bitmapOrg.getWidth(), m_bitmapOrg.getHeight());
                    m_bitmapCrop = Bitmap.createBitmap(m_bitmapOrg, finalCrop.left, finalCrop.top,
                            finalCrop.right - finalCrop.left, finalCrop.bottom - finalCrop.top);

                    // The crop is saved to a file, and only its name is handed to the edit screen.
                    m_bitmapCropName = ImageUtils.saveImageToFile(CROPFILENAME, m_bitmapCrop, true,
                            true);

                    // open the edit screen to apply the filter
                    Intent i = new Intent(this, PhotoEditScreen.class);
                    // PhotoEditScreen reads the cropped image from the file named in this extra.
                    i.putExtra(PhotoEditScreen.EDIT_INPUT_FILENAME, m_bitmapCropName);
                    startActivity(i);

                    // Closing here means Back from the edit screen skips this screen.
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CropScreen.this,
                                    CropScreen.this.getString(R.string.cropedit_toast_imagetoosmall), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }
    }

    /**
     * Shows the image as its background and draws the crop rectangle over it.
     */
    class CropView extends View {
        public static final int CLIPCOLOR = 0x10000eee;

        public CropView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // prepare the rect used for clipping
            Rect tmpRect = new Rect();
            // Normalises the corners first, because during two-finger setting the rectangle can be
            // inverted.
            tmpRect.left = Math.min(crop_rect.left, crop_rect.right);
            tmpRect.right = Math.max(crop_rect.left, crop_rect.right);
            tmpRect.top = Math.min(crop_rect.top, crop_rect.bottom);
            tmpRect.bottom = Math.max(crop_rect.top, crop_rect.bottom);
            // Clips to the view, so only the part of a rectangle dragged partly off-screen is
            // drawn.
            tmpRect.intersect(0, 0, m_vCropView.getWidth(), m_vCropView.getHeight());

            // draw the rectangle right in the co-ordinates of the view
            Paint clipPaint = new Paint();

            // A 4-pixel outline marks the crop edges.
            clipPaint.setStyle(Paint.Style.STROKE);
            clipPaint.setStrokeWidth(4);
            clipPaint.setColor(Color.rgb(204, 102, 51));
            canvas.drawRect(tmpRect, clipPaint);

            // A grey fill at alpha 127 of 255 shades the selected area at about half opacity.
            clipPaint.setStyle(Paint.Style.FILL);
            clipPaint.setStrokeWidth(0);
            clipPaint.setColor(Color.GRAY);
            clipPaint.setAlpha(127);
            canvas.drawRect(tmpRect, clipPaint);
        }
    }
}
