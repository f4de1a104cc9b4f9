package app.kit.client.ui.device;

import android.content.Context;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import lib.common.app.device.camera.setting.table.vendor.custom.cmd.CustomCmdMap;

public class DeviceHelper {
    /**
     * Right after a connection: the setting table picked for the device takes the items that
     * depend on its command map (KAIYI cameras get theirs here: AI and platform items).
     */
    public static void onDeviceConnected(Context context, Device device) {
        if (device.cmdMap == null && "KAIYI".equalsIgnoreCase(device.sp)) {
            device.cmdMap = new CustomCmdMap(device);
        }
        if (DalterexSDK.settingTable != null) {
            DalterexSDK.settingTable.init(device.cmdMap);
        }
    }
}
