/*
 * Capability profile that reports neither the custom nor the standard style as in use; every other
 * answer is inherited.
 */
package app.device.oem;

import app.android.client.core.device.capability.CapabilityBase;

public class BasicCapabilities extends CapabilityBase {
    @Override
    public boolean usesCustomStyle() {
        return false;
    }

    @Override
    public boolean usesStandardStyle() {
        return false;
    }
}
