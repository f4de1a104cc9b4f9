package ext.sdk.app.core.camera.protocol.link.api8;

import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.DeviceCheck;

public class Api8Capability {
    /** GPS position can be polled from a API type 8 camera that reports a GPS receiver. */
    public static boolean supportsGps(Device device) {
        return device != null && device.devApiType == 8 && DeviceCheck.hasGps(device);
    }
}
