package com.dalterex.app.ui.activity;

import android.os.Bundle;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import app.helper.SysViewUtil;
import app.util.StringUtils;

/**
 * How to add a camera: join its Wi-Fi, then search. Returns RESULT_OK when the user asks to
 * search now.
 */
public class CameraGuideActivity extends AbsActionbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_guide);
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        initActionbar(R.string.guide_title, true);
        findViewById(R.id.btn_guide_wifi).setOnClickListener(v -> SysViewUtil.openWifiSettings(this));
        findViewById(R.id.btn_guide_search).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
