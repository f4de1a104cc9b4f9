/*
 * Shows a camera's details in a standard alert dialog, titled with the device name, with a confirm
 * button that only closes it.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.AlertDialog;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * Details of a camera: model, firmware, Wi-Fi, address.
 */
public class BottomDeviceInfoDialog {
    public final BaseActivity activity;
    public final Device device;

    public BottomDeviceInfoDialog(BaseActivity activity, Device device) {
        this.activity = activity;
        this.device = device;
    }

    public void showDialog() {
        // Arguments go into the device_info string in order: model, version, ssid, ipAddrStr,
        // bssid.
        String info = activity.getString(R.string.device_info, text(device.model),
                text(device.version), text(device.ssid), text(device.ipAddrStr), text(device.bssid));
        new AlertDialog.Builder(activity)
                .setTitle(device.deviceName)
                .setMessage(info)
                .setPositiveButton(R.string.comm_btn_confirm, null)
                .show();
    }

    private static String text(String value) {
        // Null fields become empty text, so string formatting does not print the word "null".
        return value == null ? "" : value;
    }
}
