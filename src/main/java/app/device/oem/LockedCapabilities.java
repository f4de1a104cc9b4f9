/*
 * Capability profile that reports the standard style as not in use; the rest is inherited
 * unchanged.
 */
package app.device.oem;

import app.android.client.core.device.capability.CapabilityBase;

public class LockedCapabilities extends CapabilityBase {
    @Override
    public boolean usesStandardStyle() {
        return false;
    }
}
