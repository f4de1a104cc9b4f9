/*
 * Scrolling list of text rows, padded with offset empty rows at each end so the first and last
 * real items can sit in the middle row. A finger lift starts scrollChecker, which polls every 50
 * ms until the scroll position stops changing. It then snaps to the nearest row, polls again until
 * the snap ends, and finally updates selectedIndex, recolors the rows and notifies the listener.
 * setItems and setSeletion set the selection directly without notifying.
 */
package com.dalterex.app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows 2 * offset + 1 rows, the middle one being the selection. When a scroll
 * comes to rest the wheel snaps to a row and reports (index including the offset, item).
 */
public class WheelView extends ScrollView {
    public interface OnWheelViewListener {
        void onSelected(int index, String item);
    }

    public static final int OFFSET_DEFAULT = 1;
    /**
     * Must be set before setItems, since both the padding and the measured height are computed
     * from it.
     */
    public int offset = OFFSET_DEFAULT;
    /** selected row index in the padded list (includes the offset) */
    public int selectedIndex = OFFSET_DEFAULT;
    public final int itemHeight;
    public final List<String> items = new ArrayList<>();
    public OnWheelViewListener listener;
    private final LinearLayout rows;
    /**
     * -1 never equals a scroll position, so resetting it forces at least one more 50 ms poll
     * before the position counts as settled.
     */
    private int lastScrollY = -1;
    private final Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // Still moving, from a fling or a snap, so check again later.
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            // Example: itemHeight 100 and y = 260 give row 2 and remainder 60. Since 60 > 50 the
            // wheel snaps to 300; the next poll sees remainder 0 and selects row 3 + offset.
            int remainder = y % itemHeight;
            int row = y / itemHeight;
            if (remainder != 0) {
                // Snap to the nearer row, then check again once the snap has finished.
                smoothScrollTo(0, (remainder > itemHeight / 2 ? row + 1 : row) * itemHeight);
                lastScrollY = -1;
                postDelayed(this, 50);
                return;
            }
            // The top visible row is row, so the middle row is row + offset.
            selectedIndex = row + offset;
            highlight();
            // The bound keeps the trailing empty padding rows from being reported.
            if (listener != null && selectedIndex < items.size() - offset) {
                listener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.dp_38);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    /**
     * Example: offset 1 and [a, b, c] give items ["", a, b, c, ""]. That is five rows, three of
     * them visible, and a, index 1, starts selected.
     */
    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        rows.removeAllViews();
        for (String item : items) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setText(item);
            rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        selectedIndex = offset;
        scrollTo(0, 0);
        highlight();
        requestLayout();
    }

    /** position: index in the list given to setItems (without the offset). */
    public void setSeletion(int position) {
        selectedIndex = position + offset;
        highlight();
        // Because of the leading padding, scrolling to position * itemHeight puts that item in the
        // middle row. Posting waits until the rows are laid out and can be scrolled.
        post(() -> smoothScrollTo(0, position * itemHeight));
    }

    public int getOffset() {
        return offset;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void highlight() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == selectedIndex ? R.color.color_font_normal : R.color.color_A0A6B0));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 2 * offset + 1 rows, whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Restarts polling on each lift; removing the pending callback first keeps only one
            // poll chain running.
            lastScrollY = -1;
            removeCallbacks(scrollChecker);
            postDelayed(scrollChecker, 50);
        }
        return super.onTouchEvent(ev);
    }
}
