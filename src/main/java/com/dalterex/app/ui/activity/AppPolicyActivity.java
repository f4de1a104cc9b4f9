/*
 * Shows either the service terms or the license text, and records whether the user agrees. A
 * static callBack, set by other code, runs once when finish is called and is then cleared. Back
 * and reject clear it beforehand, so it does not run on those paths. Agreeing stores true under
 * APP_POLICY_AGREE_tagboolean; rejecting stores false and exits the app.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.shared.main.core.data.prefs.PrefStore;
import common.base.CallBack;
import app.util.StringUtils;

import java.text.MessageFormat;

public class AppPolicyActivity extends BaseActivity {
    public static CallBack callBack = null;
    public TextView titleView;
    public TextView contentView;
    public int fromWhere = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_policy);
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));

        fromWhere = getIntent().getExtras().getInt("from_where", 0);

        initViews();
    }

    public final void initViews() {
        titleView = findViewById(R.id.tv_policy_title);
        contentView = findViewById(R.id.tv_policy_content);

        // 0, which is also the default, selects the service text; any other value selects the
        // license text.
        if (fromWhere == 0) {
            titleView.setText(R.string.app_service_text);
            // The app name and company name are passed as the first and second MessageFormat
            // arguments.
            contentView.setText(MessageFormat.format(getString(R.string.app_service),
                    getString(R.string.app_name), getString(R.string.privacy_company)));
        } else {
            titleView.setText(R.string.app_treaty_text);
            contentView.setText(MessageFormat.format(getString(R.string.app_license),
                    getString(R.string.app_name), getString(R.string.privacy_company)));
        }
    }

    @Override
    public void onBackPressed() {
        // Cleared before super.onBackPressed, so the finish that follows does not run the
        // callback.
        callBack = null;
        super.onBackPressed();
    }

    public void onActionAgree(View view) {
        PrefStore.put("APP_POLICY_AGREE_tagboolean", Boolean.TRUE);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after it runs, so a repeated finish cannot run it twice.
        if (callBack != null) {
            callBack.onCallBack(null);
            callBack = null;
        }
    }

    public void onActionReject(View view) {
        PrefStore.put("APP_POLICY_AGREE_tagboolean", Boolean.FALSE);
        callBack = null;
        MyApplication.getInstance().exit();
    }

}
