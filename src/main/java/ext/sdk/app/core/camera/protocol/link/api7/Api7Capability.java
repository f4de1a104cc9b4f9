package ext.sdk.app.core.camera.protocol.link.api7;

import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.DeviceCheck;

public class Api7Capability {
    /** GPS position can be polled from a API type 7 (GoPlus) camera that reports a GPS receiver. */
    public static boolean supportsGps(Device device) {
        return device != null && device.devApiType == 7 && DeviceCheck.hasGps(device);
    }
}
