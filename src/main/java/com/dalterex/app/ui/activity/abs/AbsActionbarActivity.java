package com.dalterex.app.ui.activity.abs;

import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;

import app.core.util.Logger;

/**
 * Screen with a title bar in its content layout: a TextView tv_title and an optional back view
 * iv_back (both looked up by initActionbar, both optional).
 */
public abstract class AbsActionbarActivity extends BaseActivity {
    public String logTag = getClass().getSimpleName();

    public void showMessage(String msg) {
        showToast(msg);
    }

    /** titleRes 0 keeps the layout's title; showBack shows iv_back, which acts as Back. */
    public void initActionbar(int titleRes, boolean showBack) {
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null && titleRes != 0) {
            titleView.setText(titleRes);
        }
        View backView = findViewById(R.id.iv_back);
        if (backView != null) {
            backView.setVisibility(showBack ? View.VISIBLE : View.GONE);
            backView.setOnClickListener(v -> onBackPressed());
        }
    }

    /** Called (through ActivityTracker) when the last visible screen of the app stops. */
    public void onSwitchToBackground() {
        Logger.i(logTag, "app switched to background");
    }
}
