/*
 * Zoom and pan scale and translate the whole view rather than an image matrix. A
 * ScaleGestureDetector multiplies the current factor on each pinch step, clamped to 1..MAX_SCALE.
 * Single-finger moves shift the view only while the factor is above 1. setBitmap and resetZoom
 * return to factor 1 with no offset, and only pinch steps notify scaleListener. The scale type
 * decides whether small photos are enlarged to fit.
 */
package com.dalterex.app.ui.widget.photoviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;

/**
 * ImageView for one photo page: pinch to zoom (1 to 4 times), drag to pan while zoomed.
 */
public class PhotoView extends ImageView {
    /** Path of the file last decoded for this view. */
    public String currentPath;
    /** Path of the bitmap now shown. */
    public String loadedPath;

    public Bitmap photo;
    public float maxInitialScale = 1f;
    public boolean zoomEnabled = true;
    public boolean fillCenter;
    /**
     * Current zoom factor, mirrored into the view's scaleX and scaleY; 1 means unzoomed.
     */
    public float scale = 1f;
    public PlayerControllerGestureLayout.OnGestureScaleListener scaleListener;
    private final ScaleGestureDetector detector;
    private float lastX, lastY;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateScaleType();
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Each step multiplies the stored factor. For example, 2 times a step factor of
                // 1.5 gives 3, while 3 times 1.5 gives 4.5, which is clamped to 4.
                applyScale(Math.max(1f, Math.min(PlayerControllerGestureLayout.MAX_SCALE, scale * d.getScaleFactor())), d);
                return true;
            }
        });
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setBitmap(Bitmap bitmap) {
        photo = bitmap;
        setImageBitmap(bitmap);
        resetZoom();
    }

    public void resetZoom() {
        applyScale(1f, null);
        setTranslationX(0);
        setTranslationY(0);
    }

    /** Largest enlargement used to fit a small photo; 1 shows small photos at their own size. */
    public void setMaxInitialScale(float maxScale) {
        maxInitialScale = maxScale;
        updateScaleType();
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    /** True scales every photo to fill the view (centred, whole photo visible). */
    public void setFillCenter(boolean fill) {
        fillCenter = fill;
        updateScaleType();
    }

    public void setOnScaleListener(PlayerControllerGestureLayout.OnGestureScaleListener listener) {
        scaleListener = listener;
    }

    /** Drops the shown bitmap; the caller recycles it. */
    public void release() {
        setImageDrawable(null);
        photo = null;
        currentPath = null;
        loadedPath = null;
    }

    private void updateScaleType() {
        // CENTER_INSIDE only shrinks photos larger than the view, while FIT_CENTER also enlarges
        // smaller ones. For example, fillCenter false with maxInitialScale 1 gives CENTER_INSIDE.
        setScaleType(fillCenter || maxInitialScale > 1f ? ScaleType.FIT_CENTER : ScaleType.CENTER_INSIDE);
    }

    private void applyScale(float newScale, ScaleGestureDetector d) {
        scale = newScale;
        setScaleX(scale);
        setScaleY(scale);
        // A null detector marks a reset made in code, which is not reported. allowMove tells the
        // listener that the view is back at factor 1.
        if (scaleListener != null && d != null) {
            scaleListener.onGestureScale(d, getId(), scale, scale <= 1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        detector.onTouchEvent(event);
        // Panning needs a zoom above 1 and a single finger. lastX and lastY are recorded on every
        // such event, including the down, so each move adds only the distance since the previous
        // event.
        if (event.getPointerCount() == 1 && scale > 1f) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // The view scales around its centre, so at factor s each side overhangs
                // width*(s-1)/2. For example, width 1000 at factor 2 allows offsets from -500 to
                // 500, which keeps the scaled edges at or beyond the view's own bounds.
                float maxX = getWidth() * (scale - 1) / 2, maxY = getHeight() * (scale - 1) / 2;
                setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + event.getRawX() - lastX)));
                setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + event.getRawY() - lastY)));
            }
            lastX = event.getRawX();
            lastY = event.getRawY();
        }
        // Claiming every event keeps the rest of the gesture coming to this view, and the detector
        // needs the whole pinch.
        return true;
    }
}
