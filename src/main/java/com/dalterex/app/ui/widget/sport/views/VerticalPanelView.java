/*
 * Builds a vertical linear layout holding one white text row labelled with the cycle-speed string,
 * and lets callers show or hide that row through setCycleSpeedVisible.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;

/** Vertical sport/GPS data panel of the live preview; its cycle-speed row can be hidden. */
public class VerticalPanelView extends LinearLayout {
    public final TextView cycleSpeedView;

    public VerticalPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        cycleSpeedView = new TextView(context);
        cycleSpeedView.setText(R.string.cycle_speed);
        cycleSpeedView.setTextColor(ContextCompat.getColor(context, R.color.white_full));
        addView(cycleSpeedView);
    }

    /**
     * Takes an Android View visibility constant; GONE also gives up the row's space in the
     * vertical layout, while INVISIBLE keeps it.
     */
    public void setCycleSpeedVisible(int visibility) {
        cycleSpeedView.setVisibility(visibility);
    }
}
