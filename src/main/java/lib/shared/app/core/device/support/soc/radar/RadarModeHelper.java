package lib.shared.app.core.device.support.soc.radar;

import com.dalterex.app.core.modules.camera.model.Device;

public class RadarModeHelper {
    /**
     * devType 7 cameras switch between photo and video work modes (RadarStatus.curMode).
     */
    public static boolean isWorkModeDevice(Device device) {
        return device != null && device.devType == 7;
    }
}
