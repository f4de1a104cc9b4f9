/*
 * Capability profile with the standard style off and body-camera support on; the rest is inherited
 * from CapabilityBase.
 */
package app.device.oem;

import app.android.client.core.device.capability.CapabilityBase;

public class DefaultCapabilities extends CapabilityBase {

    @Override
    public boolean usesStandardStyle() {
        return false;
    }

    @Override
    public boolean supportsBodyCamera() {
        return true;
    }
}
