/*
 * Capability profile reporting no live preview; OemUtils.isFileOnlyDevice returns true for a
 * capability that answers this way.
 */
package app.device.oem;

import app.android.client.core.device.capability.CapabilityBase;

public class NoPreviewCapabilities extends CapabilityBase {
    @Override
    public boolean supportsPreview() {
        return false;
    }
}
