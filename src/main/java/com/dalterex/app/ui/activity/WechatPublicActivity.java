/*
 * Shows the WeChat account name from a string resource, and the copy button puts that same string
 * on the clipboard as plain text labelled "text", then shows a success message.
 */
package com.dalterex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import app.util.StringUtils;

/**
 * The app's WeChat official account: its name, which the user can copy to search it in WeChat.
 */
public class WechatPublicActivity extends AbsActionbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_public);
        // The second argument is true only when the status_bar_black string resource is non-empty.
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        initActionbar(R.string.wechat_title, true);
        ((TextView) findViewById(R.id.tv_wechat_name)).setText(R.string.app_wechat);
        findViewById(R.id.btn_wechat_copy).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", getString(R.string.app_wechat)));
            showToast(R.string.comm_msg_copy_success);
        });
    }
}
