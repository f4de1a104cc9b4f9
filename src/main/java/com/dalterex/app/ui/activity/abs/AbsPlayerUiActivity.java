/*
 * Keeps the page's foreground state in inForeground: it becomes true in onResume and false in
 * onPause. isPreviewActive combines it with the destroyed and finishing checks so callers can tell
 * whether preview work may still update the page. UI messages reach handleMsg through a handler
 * that holds the page only weakly.
 */
package com.dalterex.app.ui.activity.abs;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalterex.app.R;

import app.core.util.Logger;
import app.helper.WeakRefHandler;
import app.shared.common.base.toast.ToastUtil;
import lib.common.app.ui.widget.dialog.LoadingDialog;
import lib.shared.common.media.player.AbsPlayer;

/**
 * Base of the live-preview pages: orientation and system bars, a wait dialog, a UI handler whose
 * messages go to handleMsg, and the player event hooks that PreviewPresenter calls.
 */
public abstract class AbsPlayerUiActivity<P> extends BaseActivity {
    public String TAG = getClass().getSimpleName();
    public LoadingDialog waitDialog;
    /**
     * True only between onResume and onPause.
     */
    public boolean inForeground = false;

    /**
     * Holds the page through a weak reference, so queued messages do not keep a closed page alive.
     */
    public Handler uiHandler = new WeakRefHandler<AbsPlayerUiActivity<P>>(this) {
        @Override
        public void handleMessage(Message msg) {
            AbsPlayerUiActivity<P> page = getRef();
            // Once the page has been collected, messages are dropped.
            if (page != null) {
                page.handleMsg(msg);
            }
        }
    };

    public abstract AbsPlayer getPlayer();

    /**
     * First frame shown.
     */
    public abstract void onPlayerOutput();

    public abstract void onPlayerError(int code);

    public abstract void onPlayerBuffering(int cache);

    public abstract void onPlayerEnd(String fileName);

    /**
     * The stream stopped: no wait dialog stays up.
     */
    public void onStopPlay() {
        dismissWaitDialog();
    }

    public void handleMsg(Message message) {
        Logger.d(TAG, "ui msg " + message.what);
    }

    @Override
    public void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    public void onPause() {
        inForeground = false;
        super.onPause();
    }

    public void switchToLandscape() {
        // The sensor variant allows both landscape directions, unlike the fixed landscape used by
        // the file pager.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public void setSystemUiVisible(boolean visible) {
        // Hiding uses immersive sticky mode: a swipe shows the bars only briefly and they hide
        // again.
        getWindow().getDecorView().setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE
                : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void showTip(String tip) {
        ToastUtil.showLong(tip);
    }

    public void showWaitDialog(int timeoutSec) {
        // Any open dialog is dismissed first, so a second call still leaves only one dialog on
        // screen.
        dismissWaitDialog();
        waitDialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), Boolean.TRUE);
        waitDialog.showWithTimeout(this, timeoutSec);
    }

    public void dismissWaitDialog() {
        // Calling this with no dialog, or with one already closed, does nothing.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Destroyed or finishing: results of background work must not touch the views.
     */
    public boolean isPageInvalid() {
        return isDestroyed() || isFinishing();
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public boolean isPreviewActive() {
        return inForeground && !isPageInvalid();
    }
}
