package com.dalterex.app.core.modules.camera.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting values of a camera (Device.params) as read from it. An int value is the current value
 * or, where an options array goes with it, the index into that array.
 */
public class DeviceParamInfo {

    public static class RecordResolutionInfo {
        public String name;
        public int index;
        /** numeric text */
        public String format;
        /** numeric text */
        public String audioSample;
    }

    public int adasSwitch, antiFlicker, autoPowerOffDuration, autoScreenSaverDuration, captureResolution,
            displayLiveOSD, gSensor, horizontalMirrorMode, language, movieExposure, parkMode, parkProtect,
            parkingSensor, powerSupplyMode, rearFirstPreviewSwitch, recordFileDuration, screenLight, sdcard,
            startupVoiceSwitch, timelapseRecDuration, timelapseRecFrameRate, timelapseRecMode, toneSwitch,
            verticalMirrorMode, videoEncode, videoOsd, videoOsdItem, voiceCtrlSwitch, voiceSpeaker,
            voltageIndex, wdrSwitch;
    /** 1 on */
    public int audioRecord;
    public int camNumIndex = -1;
    public int camNumHistoryIndex;
    /** -1 no rear mirror, 0 off, 1 on */
    public int rearMirror = -1;
    /** 1 on, 0 off, -1 unknown */
    public int voiceMicrophone = -1;

    public String[] antiFlickerOptions, autoPowerOffDurationOptions, autoScreenSaverDurationOptions,
            camNumOptions, captureResolutionOptions, gSensorOptions, languageOptions, movieExposureOptions,
            parkModeOptions, parkingSensorOptions, recordFileDurationOptions, screenLightOptions,
            timelapseRecDurationLabels, timelapseRecDurationOption, timelapseRecFrameRateOptions,
            videoEncodeOptions, videoOsdItemOptions, voiceSpeakerOptions, voltageOptions;
    public String[] wdrSwitchOptions = {"OFF", "ON"};
    /** labels of the storages, in the order of their indices */
    public String[] sdcardLabels;

    /** cameras online, by camera index (0 front, 1 rear, 2 third) */
    public boolean[] camOnlineOptions = {true, false, false};
    public boolean camNeedSwitchByPlugin;
    public boolean isCanCopy;
    public boolean timelapseRecDurationLabelsFromAppXml;
    public float voltage;
    public String xiaoCHXLocalPath, imei, iccid;

    public RecordResolutionInfo videoGraphicQC, videoRearGraphicQC, videoThirdGraphicQC;
    public List<RecordResolutionInfo> videoGraphicQCOptions = new ArrayList<>();
    public List<DeviceSdCard> storageList;

    /** Cameras of the device: the camera options reported by it, else the stored count. */
    public int getCamCount(Device device) {
        if (camNumOptions != null && camNumOptions.length > 0) {
            return camNumOptions.length;
        }
        return device.getCamCount();
    }

    public boolean hasMultiStorage() {
        return storageList != null && storageList.size() > 1;
    }

    /** The live view shows the front camera (or none is chosen yet). */
    public boolean isViewedFront() {
        return camNumIndex <= 0;
    }
}
