/*
 * Feeds every touch event to a ScaleGestureDetector. Each pinch step multiplies the kept factor,
 * clamps it to 1..MAX_SCALE and reports it through onScaleGesture, which subclasses extend. The
 * factor persists between pinches, so zoom accumulates.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Layout that turns two-finger pinches into a zoom factor (1 to 4) and reports it.
 */
public class PlayerControllerGestureLayout extends FrameLayout {

    /** componentId is the id of the view being zoomed; allowMove is true at scale 1. */
    public interface OnGestureScaleListener {
        void onGestureScale(ScaleGestureDetector detector, int componentId, float scale, boolean allowMove);
    }

    public interface GestureListener extends OnGestureScaleListener {
        void onScaleChanged(ScaleGestureDetector detector, int componentId, float scale, boolean allowMove);

        /**
         * Implementors of GestureListener only write onScaleChanged, which receives every
         * onGestureScale call.
         */
        @Override
        default void onGestureScale(ScaleGestureDetector detector, int componentId, float scale, boolean allowMove) {
            onScaleChanged(detector, componentId, scale, allowMove);
        }
    }

    public static final float MAX_SCALE = 4f;
    public float scale = 1f;
    public OnGestureScaleListener gestureScaleListener;
    public final ScaleGestureDetector scaleDetector;

    public PlayerControllerGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // For example, scale 3.5 with a step factor of 1.5 gives 5.25, clamped to 4. A
                // step factor of 0.5 at scale 1.5 gives 0.75, clamped to 1.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                onScaleGesture(detector, scale);
                return true;
            }
        });
    }

    /** Called for every pinch step with the new zoom factor. */
    public void onScaleGesture(ScaleGestureDetector detector, float scale) {
        if (gestureScaleListener != null) {
            gestureScaleListener.onGestureScale(detector, getId(), scale, scale <= 1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Multi-finger events are claimed even when the base layout would ignore them, so the
        // detector keeps receiving the pinch.
        return super.onTouchEvent(event) || event.getPointerCount() > 1;
    }
}
