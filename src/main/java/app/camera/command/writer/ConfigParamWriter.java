package app.camera.command.writer;

import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.remote.helper.ConfigHelper;

import java.util.Map;

/**
 * The all-values reply of the command-string family: the values keyed by the device.params field
 * they fill (an option text becomes its index).
 */
public class ConfigParamWriter {
    public void write(Device device, Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            ConfigHelper.setValue(device.params, entry.getKey(), entry.getValue());
        }
    }
}
