/*
 * Builds and shows a new platform AlertDialog on every showGuide call, so two calls stack two
 * dialogs. The positive button hands the stored activity to callback.onGotoWifiSettings; the
 * negative button has no listener and only dismisses.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.AlertDialog;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.kit.client.ui.flow.tasks.GuideCallback;

/**
 * How to join the camera's Wi-Fi; confirming goes to the Wi-Fi settings through the callback.
 */
public class CameraGuideDialog {
    public final BaseActivity activity;
    public final GuideCallback callback;

    public CameraGuideDialog(BaseActivity activity, GuideCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void showGuide() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.help_guide)
                .setMessage(R.string.guide_steps)
                .setPositiveButton(R.string.comm_btn_goto_setting, (d, which) -> callback.onGotoWifiSettings(activity))
                .setNegativeButton(R.string.comm_btn_cancel, null)
                .show();
    }
}
