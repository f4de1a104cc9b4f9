package app.device.util;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * GPS and track support of a camera. GPS comes from the capability the camera reports
 * (capacity.gps). URL-family cameras (devApiType 1) keep each video's track as a .txt file;
 * the others carry it inside the video, which is read over HTTP.
 */
public class DeviceCheck {

    public static boolean hasGps(Device device) {
        return device != null && device.capacity.gps == 1;
    }

    public static boolean isSupportGps(Device device) {
        return hasGps(device);
    }

    public static boolean isTrackSupported(Device device) {
        return hasGps(device);
    }

    public static boolean isTxtTrackSupported(Device device) {
        return hasGps(device) && device.devApiType == 1;
    }

    public static boolean isVideoTrackSupported(Device device) {
        return hasGps(device) && device.devApiType != 1;
    }

    public static boolean isHttpTrackSupported(Device device) {
        return isVideoTrackSupported(device);
    }

    public static boolean supportsTrackDownload(Device device) {
        return isHttpTrackSupported(device);
    }

    public static boolean supportsTrackFile(Device device) {
        return isTxtTrackSupported(device);
    }
}
