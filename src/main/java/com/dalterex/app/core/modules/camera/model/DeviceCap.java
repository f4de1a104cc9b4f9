package com.dalterex.app.core.modules.camera.model;

/**
 * Capabilities reported by a camera (Device.capacity); 1 = supported unless noted.
 * snapshot: 0 photos; 1 no photos; 2 no photos in the Wi-Fi preview (SocUtils.isSnapshotSupported).
 */
public class DeviceCap {

    /** -1 not reported */
    public int cameraParkAlbum = -1;
    public int canLockVideo, cannotDeleteLockVideo, gps, playbackType, snapScreen, snapshot, wifiInfoModify;
    /** raw capability text as the camera sent it */
    public String devCapabilityStr;
    /** recording must be stopped around a microphone switch; cleared for cameras that need not */
    public boolean isNeedStopRecWhenMicSwitch = true;

    public boolean isSupportPreviewGps() {
        return gps == 1;
    }
}
