/*
 * Capability profile that reports extras as supported and leaves every other answer to
 * CapabilityBase.
 */
package app.device.oem;

import app.android.client.core.device.capability.CapabilityBase;

public class GateEnabledCapabilities extends CapabilityBase {
    @Override
    public boolean supportsExtras() {
        return true;
    }
}
