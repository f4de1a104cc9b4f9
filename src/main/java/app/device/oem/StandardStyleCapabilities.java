package app.device.oem;

import app.android.client.core.device.capability.CapabilityBase;

/**
 * Capability profile that reports the standard style as in use and the custom style as not; other
 * answers are inherited.
 */
public class StandardStyleCapabilities extends CapabilityBase {
    @Override
    public boolean usesCustomStyle() {
        return false;
    }

    @Override
    public boolean usesStandardStyle() {
        return true;
    }
}
