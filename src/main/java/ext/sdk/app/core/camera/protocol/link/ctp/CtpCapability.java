package ext.sdk.app.core.camera.protocol.link.ctp;

import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.DeviceCheck;

public class CtpCapability {
    /** GPS position can be polled from a JieLi (CTP, API type 4) camera that reports a GPS receiver. */
    public static boolean supportsGps(Device device) {
        return device != null && device.devApiType == 4 && DeviceCheck.hasGps(device);
    }
}
