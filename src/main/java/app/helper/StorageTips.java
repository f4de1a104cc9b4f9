/*
 * Turns a device's storage status into an SD card message, or into an empty string when storage
 * works. Both methods run the same checks in the same order and differ only in the fallback text.
 * The device and its status must be non-null.
 */
package app.helper;

import android.content.Context;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

public class StorageTips {

    public static String getSdcardErrorText(Context context, Device device) {
        String tips = "";
        // The first matching check wins, so a card that both needs formatting and is full gets the
        // formatting message.
        if (device.status.isStorageCanWork()) {
            tips = "";
        } else if (device.status.isTFExpNeedFormat()) {
            //sdcard异常，需要格式化
            tips = context.getString(R.string.comm_lable_sdcard_exp);
        } else if (device.status.isTFUnPlugin()) {
            tips = context.getString(R.string.storage_con_dev_sdcard_format_unplugin);
        } else if (device.status.isTFCardFullNoRec()) {
            tips = context.getString(R.string.tips_sdcard_storage_full);
        } else {
            // Reached when storage cannot work but none of the three named states applies.
            tips = context.getString(R.string.comm_lable_sdcard_error);
        }
        return tips;
    }

    public static String getPreviewSdcardErrorText(Context context, Device device) {
        String tips = "";
        if (device.status.isStorageCanWork()) {
            tips = "";
        } else if (device.status.isTFExpNeedFormat()) {
            //sdcard异常，需要格式化
            tips = context.getString(R.string.comm_lable_sdcard_exp);
        } else if (device.status.isTFUnPlugin()) {
            tips = context.getString(R.string.storage_con_dev_sdcard_format_unplugin);
        } else if (device.status.isTFCardFullNoRec()) {
            tips = context.getString(R.string.tips_sdcard_storage_full);
        } else {
            // Same fallback case, with the preview wording.
            tips = context.getString(R.string.preview_lable_sdcard_error);
        }
        return tips;
    }
}
