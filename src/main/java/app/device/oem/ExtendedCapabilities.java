/*
 * Capability profile that reports extras and the custom style as supported and the standard style
 * as not. Its constructor also sets the inherited autoConnectEnabled and autoSyncEnabled flags to
 * true.
 */
package app.device.oem;

import app.android.client.core.device.capability.CapabilityBase;

public class ExtendedCapabilities extends CapabilityBase {

    public ExtendedCapabilities() {
        super.autoConnectEnabled = true;
        super.autoSyncEnabled = true;
    }

    @Override
    public boolean supportsExtras() {
        return true;
    }

    @Override
    public boolean usesCustomStyle() {
        return true;
    }

    @Override
    public boolean usesStandardStyle() {
        return false;
    }
}
