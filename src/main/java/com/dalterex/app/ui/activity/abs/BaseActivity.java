package com.dalterex.app.ui.activity.abs;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import app.shared.common.base.toast.ToastUtil;
import lib.core.client.ui.track.ActivityTracker;
import lib.shared.app.ui.manage.ActivityStack;

/**
 * Base of every screen: status bar styling, toasts and main-thread delays. Every live instance is
 * kept in ActivityStack and seen by ActivityTracker (foreground/background changes).
 */
public abstract class BaseActivity extends FragmentActivity {
    /** Written false once the user has answered a storage permission request. */
    public static boolean isInitGrantStoragePermission = true;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the tracker sees this activity's whole lifecycle.
        ActivityTracker.getInstance().register(this);
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * mode 0: a solid bar (white behind dark text, black behind light text); any other mode: a
     * transparent bar with the content drawn behind it. darkText asks for dark status icons.
     */
    public void setStatusBar(int mode, boolean darkText) {
        Window window = getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (mode == 0) {
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(darkText ? Color.WHITE : Color.BLACK);
        } else {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = darkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isLandscape() {
        return !isPortrait();
    }

    public void switchToPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void showToast(String msg) {
        ToastUtil.showShort(msg);
    }

    public void showToast(int resId) {
        ToastUtil.show(resId);
    }

    /** Runs on the main thread after ms; pending runs are dropped when the activity is destroyed. */
    public void runDelayed(Runnable runnable, long ms) {
        mainHandler.postDelayed(runnable, ms);
    }
}
