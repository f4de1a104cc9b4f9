package app.camera.command;

import com.dalterex.app.core.modules.camera.model.Device;

public class OptionMatcher {

    /**
     * Position of value in options. A null array, a null value or no match gives 0, so a later
     * options[index] lookup stays valid.
     */
    public static int match(String[] options, String value) {
        if (options == null || value == null) {
            return 0;
        }
        for (int i = 0; i < options.length; i++) {
            if (value.equals(options[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Cameras of the command-string family (devApiType 2) switch between a photo and a video work
     * mode (Media_Work_SetWorkMode "PHOTO" / "NORM_REC").
     */
    public static boolean isWorkModeDevice(Device device) {
        return device != null && device.devApiType == 2;
    }
}
