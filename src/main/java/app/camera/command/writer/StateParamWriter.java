package app.camera.command.writer;

import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.remote.helper.ConfigHelper;

import java.util.Map;

/**
 * State reply of the SD card query (command text, also sent by the URL family): the values keyed
 * by the device.status field they fill, e.g. sdcardState=2.
 */
public class StateParamWriter {
    public void write(Device device, Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            ConfigHelper.setValue(device.status, entry.getKey(), entry.getValue());
        }
    }
}
