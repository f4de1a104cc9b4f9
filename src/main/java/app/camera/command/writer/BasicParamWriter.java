package app.camera.command.writer;

import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.remote.helper.ConfigHelper;
import app.device.util.SocUtils;

import java.util.Map;

/**
 * Base-info reply of the command-string family: the values keyed by the Device field they fill;
 * "capability" carries the capability digits (GPS first) that the URL family reports on its own.
 */
public class BasicParamWriter {
    public static final String[] KEYS = {"model", "brand", "sp", "soc", "version", "hardversion",
            "innerModel", "innerVersion"};

    public void write(Device device, Map<String, String> values) {
        for (String key : KEYS) {
            String value = values.get(key);
            if (value != null) {
                ConfigHelper.setValue(device, key, value);
            }
        }
        SocUtils.parseCapability(device, values.get("capability"));
    }
}
