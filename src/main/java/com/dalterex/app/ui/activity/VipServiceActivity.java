package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import app.helper.SysViewUtil;
import app.util.StringUtils;

/**
 * VIP service of the joyhouse build: order-related feedback (the feedback form shows the order
 * fields in this build) and the service mail address.
 */
public class VipServiceActivity extends AbsActionbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_service);
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        initActionbar(R.string.vip_title, true);
        findViewById(R.id.vip_feedback).setOnClickListener(v ->
                startActivity(new Intent(this, AppFeedbackActivity.class)));
        View mail = findViewById(R.id.vip_mail);
        mail.setVisibility(StringUtils.isEmpty(getString(R.string.app_email)) ? View.GONE : View.VISIBLE);
        mail.setOnClickListener(v -> SysViewUtil.sendEmail(this, getString(R.string.app_email)));
    }
}
