/*
 * Capability profile that reports the standard style as in use; all other answers come from
 * CapabilityBase.
 */
package app.device.oem;

import app.android.client.core.device.capability.CapabilityBase;

public class ForceOnCapabilities extends CapabilityBase {
    @Override
    public boolean usesStandardStyle() {
        return true;
    }
}
