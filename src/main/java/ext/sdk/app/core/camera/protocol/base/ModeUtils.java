package ext.sdk.app.core.camera.protocol.base;

import com.dalterex.app.core.AppMode;

import app.device.oem.OemUtils;

public class ModeUtils {
    /** True when the app runs in one of the given modes. */
    public static boolean isMode(AppMode... modes) {
        return OemUtils.isAppModeIn(modes);
    }
}
