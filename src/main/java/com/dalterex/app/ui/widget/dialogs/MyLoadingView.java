/*
 * Builds its content in code: a ProgressBar and then a white label, stacked vertically and
 * centred, so the label sits under the spinner. Only the two-argument constructor exists, as used
 * by XML inflation. Afterwards only the label's visibility changes, taking View.VISIBLE, INVISIBLE
 * or GONE.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;

/** Spinner with a "loading" text under it; the text can be hidden. */
public class MyLoadingView extends LinearLayout {
    public final TextView textView;

    public MyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setText(R.string.comm_loading_simple);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white_full));
        addView(textView);
    }

    public void setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
    }
}
