/*
 * Shows the account tied to this phone's IMEI and lets the user delete it after a confirmation
 * dialog. The deletion runs in DeleteUserTask, which is handed this activity. The static helpers
 * take the activity as an argument: one exposes its AccountService, the other clears the user,
 * shows a toast and closes the screen once the account is gone.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.account.AccountService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import app.helper.DialogFactory;
import app.task.DeleteUserTask;
import app.util.StringUtils;
import app.widget.dialog.CommonDialog;

/**
 * App settings: the account (the phone's terminal record on the cloud) and its deletion.
 */
public class AppSettingActivity extends AbsActionbarActivity {
    public AccountService accountService;

    public static AccountService getAccountService(AppSettingActivity activity) {
        return activity.accountService;
    }

    public static void onAccountDeleted(AppSettingActivity activity) {
        // With the user cleared, confirmDelete returns early if it is reached again before the
        // screen closes.
        activity.accountService.user = null;
        activity.showToast(R.string.account_deleted);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        // A non-empty status_bar_black string switches on the second setStatusBar argument.
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        initActionbar(R.string.app_setting_title, true);
        accountService = new AccountService(DalterexSDK.getModule(PhoneService.class).getImei());
        ((ConfigTableView) findViewById(R.id.app_setting_account)).setText(accountService.user.imei);
        findViewById(R.id.app_setting_delete_account).setOnClickListener(v -> confirmDelete());
    }

    public final void confirmDelete() {
        // With no user there is nothing to delete, so no dialog is shown.
        if (accountService.user == null) {
            return;
        }
        final CommonDialog dialog = DialogFactory.createTwoButtonDialog(this,
                getString(R.string.delete_account_confirm), "delete_account");
        dialog.setCancelText(getString(R.string.comm_btn_cancel));
        dialog.setConfirmText(getString(R.string.comm_btn_delete));
        dialog.setOnConfirmClickListener(v -> {
            dialog.dismiss();
            // The dialog is dismissed before the task starts, so a second tap cannot start another
            // deletion from it.
            new DeleteUserTask(this).execute();
        });
        dialog.showOn(this);
    }
}
