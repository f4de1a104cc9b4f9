package com.dalterex.app.core.modules.camera.model;

/**
 * One storage of a multi-storage camera (an entry of DeviceParamInfo.storageList).
 */
public class DeviceSdCard {

    /** "0" = the storage files can be copied to */
    public String type;
    /** last reported state, same codes as DeviceStatus.sdcardState */
    public int state;

    /**
     * State of this storage: 0 ok, 2 unusable (unplugged), other values an error that still lets
     * it be opened. The storage in use reports the camera's live card state.
     */
    public int getStatus(Device device) {
        if (device.params.storageList != null && device.params.storageList.indexOf(this) == device.params.sdcard) {
            return device.status.sdcardState;
        }
        return state;
    }
}
