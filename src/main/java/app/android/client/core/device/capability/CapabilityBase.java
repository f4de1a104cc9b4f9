package app.android.client.core.device.capability;

/**
 * What the app offers for a device family. Subclasses in app.device.oem override single answers;
 * the defaults below are those of an ordinary camera.
 */
public class CapabilityBase {
    public boolean autoConnectEnabled = false;
    public boolean autoSyncEnabled = false;
    public boolean supportsLockVideo = false;

    public CapabilityBase() {
    }

    public boolean usesStandardStyle() {
        return true;
    }

    public boolean usesCustomStyle() {
        return false;
    }

    public boolean supportsExtras() {
        return false;
    }

    public boolean supportsBodyCamera() {
        return false;
    }

    public boolean supportsPreview() {
        return true;
    }

    public boolean supportsDeleteFile() {
        return true;
    }

    /** The sport panel (multi-camera switch in portrait) of the preview screen. */
    public boolean supportsSportPanel() {
        return false;
    }

    /** The record start/stop buttons of the preview screen. */
    public boolean supportsRecordControl() {
        return true;
    }

    /** The camera reports whether it is recording. */
    public boolean isRecordStateSupported() {
        return true;
    }
}
