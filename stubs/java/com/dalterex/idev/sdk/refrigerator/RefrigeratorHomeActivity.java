// Stand-in for the refrigerator module's home screen, in its plainest form: it shows the device it
// is handed ("dev_name", "bssid"), or that a device is being added ("ref_is_add"). There is no BLE
// stack behind it.
package com.dalterex.idev.sdk.refrigerator;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

public class RefrigeratorHomeActivity extends Activity {
    public static Locale locale;
    public TextView infoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isAdd = getIntent().getBooleanExtra("ref_is_add", false);
        String name = getIntent().getStringExtra("dev_name");
        String bssid = getIntent().getStringExtra("bssid");
        infoView = new TextView(this);
        infoView.setGravity(Gravity.CENTER);
        infoView.setText(isAdd ? "+" : (name == null ? "" : name) + (bssid == null ? "" : "\n" + bssid));
        if (locale != null) {
            infoView.setTextLocale(locale);
        }
        setContentView(infoView);
    }
}
