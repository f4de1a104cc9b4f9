package app.camera.command.writer;

import com.dalterex.app.core.modules.camera.model.Device;

import app.util.StringUtils;

import java.util.Map;

/**
 * Work-mode state reply (command text, also sent by the URL family): "workmode" (e.g. PHOTO or
 * NORM_REC) and the record state, "recording" (1 / 0) with "rectime" (seconds recorded). The record
 * state is left alone while a record command is under way.
 */
public class MediaParamWriter {
    public void write(Device device, Map<String, String> values) {
        String mode = values.get("workmode");
        if (mode != null) {
            device.status.workMode = mode;
        }
        String recording = values.get("recording");
        if (recording == null || device.recordInfo.isOperating) {
            return;
        }
        if ("1".equals(recording)) {
            String time = values.get("rectime");
            device.recordInfo.started(StringUtils.isNumeric(time) ? Long.parseLong(time) : 0);
        } else {
            device.recordInfo.stoped();
        }
    }
}
