package ext.sdk.app.core.camera.protocol.link.gps;

import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.DeviceCheck;

public class GpsCheck {
    /** The camera reports a GPS receiver. */
    public static boolean isSupported(Device device) {
        return DeviceCheck.hasGps(device);
    }
}
