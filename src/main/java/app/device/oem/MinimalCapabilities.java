/*
 * Capability profile that adds nothing, so every answer comes from CapabilityBase.
 */
package app.device.oem;

import app.android.client.core.device.capability.CapabilityBase;

public class MinimalCapabilities extends CapabilityBase {
}
