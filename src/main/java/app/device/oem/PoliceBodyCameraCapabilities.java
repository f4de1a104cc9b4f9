package app.device.oem;

import app.android.client.core.device.capability.CapabilityBase;
import app.shared.main.core.data.prefs.PrefStore;

/**
 * Capability profile that uses the standard style, reports no extras, and takes body-camera
 * support from a stored preference.
 */
public class PoliceBodyCameraCapabilities extends CapabilityBase {

    @Override
    public boolean supportsBodyCamera() {
        // Reads the preference on every call, with false as the default, so the answer follows the
        // stored flag and is not fixed when the object is built.
        return PrefStore.get("connect_police_body_camera_tagboolean", Boolean.FALSE).booleanValue();
    }

    @Override
    public boolean usesStandardStyle() {
        return true;
    }

    @Override
    public boolean supportsExtras() {
        return false;
    }
}
