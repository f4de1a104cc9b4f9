/*
 * Gets the phone network manager from the SDK's PhoneService once, during onCreate. It also shows
 * the shared loading dialog and one-button alerts, and skips alerts once the page is finishing or
 * destroyed.
 */
package com.dalterex.app.ui.activity.abs;

import android.os.Bundle;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;

import app.helper.DialogFactory;
import lib.common.app.ui.widget.dialog.LoadingDialog;

/**
 * Screen that talks to the internet: the phone's network manager, a loading dialog and one-button
 * alerts.
 */
public abstract class InternetActivity extends BaseActivity {
    public static String TAG = "InternetActivity";
    public LoadingDialog loadingDialog;
    public NetworkMgr networkMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so networkMgr is still null before onCreate runs.
        networkMgr = DalterexSDK.getModule(PhoneService.class).netMgr;
    }

    public void showAlert(int resId) {
        showAlert(getString(resId));
    }

    public void showAlert(String msg) {
        // Showing a dialog on a finishing or destroyed page is skipped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        DialogFactory.createOneButtonDialog(this, msg, "alert_dlg").show(this);
    }

    public void showLoading(int timeoutSec) {
        // The previous dialog is dismissed before a new one replaces the reference.
        hideLoading();
        loadingDialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), true);
        loadingDialog.showWithTimeout(this, timeoutSec);
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
