/*
 * Makes a ViewPager whose swiping can be switched off: while scrollEnable is false, both touch
 * hooks return false without calling the pager, so it neither intercepts nor handles gestures.
 */
package com.dalterex.app.ui.widget.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** ViewPager whose swiping can be turned off. */
public class MyViewPager extends ViewPager {
    public boolean scrollEnable = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while swiping is disabled the superclass never sees the event
        // and never starts tracking a drag.
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnable && super.onTouchEvent(ev);
    }
}
