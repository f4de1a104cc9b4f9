package sdk.core.app.kit.device.feature.check;

/**
 * Fixed device-side paths.
 */
public class DeviceConstants {
    /** Camera folder holding the .txt GPS track of each video (the track name is appended). */
    public static String VII_TRACK_TXT_PATH_FRAGMENT = "/app/gps/";
}
