package com.dalterex.app.ui.widget.dialogs;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.kit.sdk.base.util.ResultCallback;

/**
 * Help when no camera was found: the callback gets the boxed option index (0 open the Wi-Fi
 * settings, 1 search again, 2 show the connection guide).
 */
public class BottomConnectHelpDialog {
    public final BaseActivity activity;
    public final ResultCallback callback;

    public BottomConnectHelpDialog(BaseActivity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void showIn(BaseActivity host) {
        String[] options = {host.getString(R.string.help_open_wifi),
                host.getString(R.string.help_retry),
                host.getString(R.string.help_guide)};
        BottomSelectDialog dialog = new BottomSelectDialog(host, (selectDialog, items, position) -> {
            selectDialog.dismiss();
            callback.onResult(position);
        }, -1, options);
        dialog.setTitleText(host.getString(R.string.help_title));
        dialog.showDialog();
    }
}
