/*
 * Keeps a camera's configurable settings in step with the device. onResponse reads the "value"
 * string of a successful map response and stores it on camera.params, either as a flag, as a raw
 * integer, or through OptionMatcher against the matching options array. buildRequestParam goes the
 * other way, turning the stored field back into the string sent for a set command, usually
 * options[index]. The two directions must agree: a value stored in onResponse must be a valid
 * index into the array that buildRequestParam reads. Config_All_Items_Value bulk-loads the
 * settings through ConfigParamWriter.
 */
package app.camera.command.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import lib.shared.app.core.AppRuntime;
import app.camera.command.OptionMatcher;
import app.camera.command.writer.ConfigParamWriter;
import common.net.message.MapResponse;
import common.net.message.Request;
import common.net.message.Response;
import app.util.StringUtils;

import java.util.Map;

public class ConfigCommandHandler extends CommandHandler {
    public ConfigParamWriter configWriter = new ConfigParamWriter();
    @Override
    public void onResponse(AbsApi api, Response response) {
        if (response instanceof MapResponse) {
            if (response.code != 0) {
                return;
            }
            Map<String, String> maps = ((MapResponse) response).values;
            if (maps == null) {
                return;
            }
            Device camera = (Device) response.device;
            switch (api) {
                case Config_Video_RecordResolution:
                    // The device returns the resolution by name. A new info object holds that
                    // name, and the loop below finds its position in videoGraphicQCOptions so that
                    // the index lines up with the option list; the first equal name wins.
                    DeviceParamInfo.RecordResolutionInfo rsi = new DeviceParamInfo.RecordResolutionInfo();
                    rsi.name = maps.get("value");
                    camera.params.videoGraphicQC = rsi;
                    for (int i = 0; i < camera.params.videoGraphicQCOptions.size(); i++) {
                        if (camera.params.videoGraphicQCOptions.get(i).name.equals(rsi.name)) {
                            camera.params.videoGraphicQC.index = i;
                            break;
                        }
                    }
                    break;
                case Config_Video_WideDynamic:
                    // Only the exact string "ON" enables wide dynamic range; any other value,
                    // including a missing one, stores 0.
                    camera.params.wdrSwitch = "ON".equals(maps.get("value")) ? 1 : 0;
                    break;
                case Config_Video_ENC:
                    // The result stored here is later used by buildRequestParam as an index into
                    // videoEncodeOptions, so both directions must refer to the same array.
                    camera.params.videoEncode = OptionMatcher.match(camera.params.videoEncodeOptions, maps.get("value"));
                    break;
                case Config_Voice_Ctrl_Switch:
                    // The value must be a decimal integer string; a missing or non-numeric value
                    // makes Integer.parseInt throw.
                    camera.params.voiceCtrlSwitch = Integer.parseInt(maps.get("value"));
                    break;
                case Config_Voice_Microphone:
                    camera.params.voiceMicrophone = Integer.parseInt(maps.get("value"));
                    break;
                case Config_Voice_Tone:
                    // The tone and startup-voice switches treat only "1" as on; everything else
                    // becomes 0.
                    camera.params.toneSwitch = "1".equals(maps.get("value")) ? 1 : 0;
                    break;
                case Config_Voice_SpeakerLevel:
                    camera.params.voiceSpeaker = OptionMatcher.match(camera.params.voiceSpeakerOptions, maps.get("value"));
                    break;
                case Config_Voice_StartUp:
                    camera.params.startupVoiceSwitch = "1".equals(maps.get("value")) ? 1 : 0;
                    break;
                case Config_ANTI_FLICKER:
                    camera.params.antiFlicker = OptionMatcher.match(camera.params.antiFlickerOptions, maps.get("value"));
                    break;
                case Config_Snapshot_ImageSize:
                    camera.params.captureResolution = OptionMatcher.match(camera.params.captureResolutionOptions, maps.get("value"));
                    break;
                case Config_Video_Horizontal_MIRROR:
                    // Mirror and flip use three states: "ON" gives 1, "OFF" gives 0, and anything
                    // else gives -1, which buildRequestParam later sends as "OFF".
                    camera.params.horizontalMirrorMode = "ON".equals(maps.get("value")) ? 1 : ("OFF".equals(maps.get("value")) ? 0 : -1);
                    break;
                case Config_Video_Vertical_FLIP:
                    camera.params.verticalMirrorMode = "ON".equals(maps.get("value")) ? 1 : ("OFF".equals(maps.get("value")) ? 0 : -1);
                    break;
                case Config_Snapshot_SensorLevel:
                    camera.params.gSensor = OptionMatcher.match(camera.params.gSensorOptions, maps.get("value"));
                    break;
                case Config_Parking_Mode:
                    camera.params.parkMode = OptionMatcher.match(camera.params.parkModeOptions, maps.get("value"));
                    break;
                case Config_Parking_Sensor:
                    camera.params.parkingSensor = OptionMatcher.match(camera.params.parkingSensorOptions, maps.get("value"));
                    break;
                case Config_Video_FileDuration:
                    camera.params.recordFileDuration = OptionMatcher.match(camera.params.recordFileDurationOptions, maps.get("value"));
                    break;
                case Config_Parking_TimeLapseSwitch:
                    // For one specific sp value the switch arrives as the text ON or OFF and is
                    // stored as 1 or 0; for every other sp it is a numeric string parsed directly.
                    if ("JUNTAIDA".equalsIgnoreCase(camera.sp)) {
                        camera.params.timelapseRecMode = "ON".equals(maps.get("value")) ? 1 : 0;
                    } else {
                        camera.params.timelapseRecMode = Integer.parseInt(maps.get("value"));
                    }
                    break;
                case Config_Parking_DurationLimit_1:
                case Config_Parking_DurationLimit: {
                    // 此接口需要特殊处理，返回的可能是直接时间值
                    String value = maps.get("value");
                    // A numeric reply is stored as the duration itself, so "30" stores 30; any
                    // other text is looked up in timelapseRecDurationLabels and the match is
                    // stored instead.
                    if (StringUtils.isNumeric(value)) {
                        camera.params.timelapseRecDuration = Integer.parseInt(value);
                    } else {
                        camera.params.timelapseRecDuration =
                                OptionMatcher.match(camera.params.timelapseRecDurationLabels, value);
                    }
                    break;
                }
                case Config_Video_Watermark:
                    camera.params.videoOsd = Integer.parseInt(maps.get("value"));
                    break;
                case Config_Video_Watermark_Items:
                    camera.params.videoOsdItem = OptionMatcher.match(camera.params.videoOsdItemOptions, maps.get("value"));
                    break;
                case Config_Volgate_level_items:
                    camera.params.voltageIndex = OptionMatcher.match(camera.params.voltageOptions, maps.get("value"));
                    break;
                case Config_Rear_Mirror:
                    String value = maps.get("value");
                    camera.params.rearMirror = "1".equals(value) ? 1 : "0".equals(value) ? 0 : -1;
                    break;
                case Config_Device_ScreenLight:
                    camera.params.screenLight = OptionMatcher.match(camera.params.screenLightOptions, maps.get("value"));
                    break;
                default:
                    // These two apis are handled in the default branch with if-tests rather than
                    // case labels. The full settings dump is written only when the runtime
                    // configParams setting is enabled; otherwise the response is dropped.
                    if (api == AbsApi.Config_All_Items_Value) {
                        if (AppRuntime.getInstance().settings.configParams.isEnabled())
                            configWriter.write(camera, maps);
                    } else if (api == AbsApi.Config_Power_Supply_Mode) {
                        camera.params.powerSupplyMode = Integer.parseInt(maps.get("value"));
                    }
                    break;
            }
        }
    }


    @Override
    public String buildRequestParam(AbsApi api, Request request) {
        // For set commands, reads the value currently stored in camera.params and converts it to
        // the string the device expects. Index fields are looked up in their options arrays, so an
        // index out of range or a null array throws.
        Device camera = (Device) request.device;
        switch (api) {
            case Config_Video_ENC:
                return camera.params.videoEncodeOptions[camera.params.videoEncode];
            case Config_Voice_Ctrl_Switch:
                return String.valueOf(camera.params.voiceCtrlSwitch);
            case Config_Voice_Microphone:
                return String.valueOf(camera.params.voiceMicrophone);
            case Config_Voice_Tone:
                return String.valueOf(camera.params.toneSwitch);
            case Config_Voice_StartUp:
                return String.valueOf(camera.params.startupVoiceSwitch);
            case Config_ANTI_FLICKER:
                return camera.params.antiFlickerOptions[camera.params.antiFlicker];
            case Config_Snapshot_ImageSize:
                return camera.params.captureResolutionOptions[camera.params.captureResolution];
            case Config_Video_Horizontal_MIRROR:
                // Any mode other than 1, including the -1 unknown state, is sent as "OFF".
                return camera.params.horizontalMirrorMode == 1 ? "ON" : "OFF";
            case Config_Video_Vertical_FLIP:
                return camera.params.verticalMirrorMode == 1 ? "ON" : "OFF";
            case Config_Snapshot_SensorLevel:
                return camera.params.gSensorOptions[camera.params.gSensor];
            case Config_Parking_Mode:
                return camera.params.parkModeOptions[camera.params.parkMode];
            case Config_Parking_Sensor:
                return camera.params.parkingSensorOptions[camera.params.parkingSensor];
            case Config_Video_FileDuration:
                return camera.params.recordFileDurationOptions[camera.params.recordFileDuration];
            case Config_Parking_TimeLapseSwitch:
                // Mirrors the parsing in onResponse: that sp value expects ON or OFF, and every
                // other sp gets the number as text.
                if ("JUNTAIDA".equalsIgnoreCase(camera.sp)) {
                    return camera.params.timelapseRecMode == 1 ? "ON" : "OFF";
                }
                return String.valueOf(camera.params.timelapseRecMode);
            case Config_Parking_DurationLimit_1:
            case Config_Parking_DurationLimit: {
                String[] labels = camera.params.timelapseRecDurationLabels;
                // A label is sent only when labels exist, the stored value is below their length,
                // and they were not loaded from the app's XML; otherwise the number is sent as
                // text. With three labels, a value of 2 sends labels[2], while a value of 30 sends
                // "30".
                if (labels != null && labels.length > 0 && labels.length > camera.params.timelapseRecDuration
                        && !camera.params.timelapseRecDurationLabelsFromAppXml) {
                    return labels[camera.params.timelapseRecDuration];
                }
                return String.valueOf(camera.params.timelapseRecDuration);
            }
            case Config_Parking_RecFrame:
                return camera.params.timelapseRecFrameRateOptions[camera.params.timelapseRecFrameRate];
            case Config_Video_Watermark:
                return String.valueOf(camera.params.videoOsd);
            case Config_Video_Watermark_Items:
                return camera.params.videoOsdItemOptions[camera.params.videoOsdItem];
            case Config_Volgate_level_items:
                return camera.params.voltageOptions[camera.params.voltageIndex];
            case Config_Video_RecordResolution:
                // Resolution is sent by name, so videoGraphicQC must already be set, for example
                // by an earlier query response.
                return camera.params.videoGraphicQC.name;
            case Config_Video_WideDynamic:
                // The stored 0 or 1 selects from wdrSwitchOptions rather than producing a fixed
                // ON/OFF string.
                return camera.params.wdrSwitchOptions[camera.params.wdrSwitch];
            case Config_Voice_SpeakerLevel:
                // The speaker level comes from request.data as an Integer index, not from the
                // stored voiceSpeaker field; null or non-Integer data throws.
                int level = (Integer) request.data;
                return camera.params.voiceSpeakerOptions[level];
            case Config_Rear_Mirror:
                return camera.params.rearMirror == 1 ? "ON" : "OFF";
            case Config_Device_ScreenLight:
                return camera.params.screenLightOptions[camera.params.screenLight];
        }
        // Apis without a case here, such as the bulk settings query, send an empty parameter.
        return "";
    }
}
