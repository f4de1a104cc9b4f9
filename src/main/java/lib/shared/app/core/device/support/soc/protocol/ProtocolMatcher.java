package lib.shared.app.core.device.support.soc.protocol;

import com.dalterex.app.core.modules.camera.model.Device;

import app.util.StringUtils;

public class ProtocolMatcher {
    /**
     * A device whose protocol reports a work-mode state has separate photo and video modes.
     */
    public static boolean isWorkModeDevice(Device device) {
        return device != null && device.status != null && !StringUtils.isEmpty(device.status.workMode);
    }
}
