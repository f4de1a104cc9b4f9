/*
 * Capability profile that turns off the standard style and extras; every other answer is inherited
 * from CapabilityBase.
 */
package app.device.oem;

import app.android.client.core.device.capability.CapabilityBase;

public class NoGateCapabilities extends CapabilityBase {
    @Override
    public boolean usesStandardStyle() {
        return false;
    }

    @Override
    public boolean supportsExtras() {
        return false;
    }
}
