/*
 * Builds one vertical icon-and-title tab per page of the bound pager's adapter, as equal-width
 * children. The private pageListener recolors the tabs on each page change and forwards every
 * pager event to delegate. Tab views are only built in setViewPager, and updateTabs reads the icon
 * at child 0 and the title at child 1 of each tab. Whichever of setViewPager and
 * setOnPageChangeListener completes the pair also sends the delegate the current page as a
 * selection.
 */
package com.dalterex.app.ui.widget.buttomTab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;

import lib.core.client.ui.widget.TabPagerAdapter;

/**
 * Bottom tab bar bound to a ViewPager: one icon + title per page, a tap selects the page. The
 * pager's events are handed to the listener set with setOnPageChangeListener, and the listener
 * gets the current page as a selection once both the pager and the listener are known.
 */
public class HomePagerSlidingTabStrip extends LinearLayout {
    public ViewPager pager;
    /**
     * Receives every pager event after this strip has processed it.
     */
    public ViewPager.OnPageChangeListener delegate;
    public boolean nightMode;

    /**
     * Registered on the bound pager, so this strip stays in sync even when the page changes by
     * swipe or in code.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Tabs are recolored before the delegate runs, so the delegate sees the new selection
            // already shown.
            updateTabs();
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    };

    public HomePagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooking the previous pager stops its events from still reaching this strip after a
        // rebind.
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        buildTabs();
        // The pager adds no initial selection event, so the delegate is told the current page
        // here.
        if (delegate != null) {
            delegate.onPageSelected(pager.getCurrentItem());
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
        if (pager != null && delegate != null) {
            delegate.onPageSelected(pager.getCurrentItem());
        }
    }

    /**
     * Before a pager is bound, updateTabs returns at once; the flag takes effect when buildTabs
     * calls updateTabs.
     */
    public void setNightMode(boolean night) {
        nightMode = night;
        updateTabs();
    }

    private void buildTabs() {
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter, no tabs are built.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tab.addView(icon);
            tab.addView(title);
            final int position = i;
            // Switches without the page animation. The pager's selection event then recolors the
            // tabs through pageListener.
            tab.setOnClickListener(v -> pager.setCurrentItem(position, false));
            // Zero width with weight 1 gives every tab an equal share of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabs();
    }

    private void updateTabs() {
        if (pager == null) {
            return;
        }
        setBackgroundColor(ContextCompat.getColor(getContext(), nightMode ? R.color.black_full : R.color.white_full));
        PagerAdapter adapter = pager.getAdapter();
        int current = pager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == current;
            tab.setSelected(selected);
            // Icons are only set when the adapter is a TabPagerAdapter, which supplies a resource
            // for each position and selected state; other adapters leave the icons empty.
            if (adapter instanceof TabPagerAdapter) {
                ((ImageView) tab.getChildAt(0)).setImageResource(((TabPagerAdapter) adapter).getIconRes(i, selected));
            }
            // Selected titles are white at night and blue by day; unselected titles are gray in
            // both modes.
            int color = selected ? (nightMode ? R.color.white_full : R.color.blue_2271f2) : R.color.color_A0A6B0;
            ((TextView) tab.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), color));
        }
    }
}
