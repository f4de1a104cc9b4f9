/*
 * Style answers follow the static isNeoMe flag, which OemUtils also reads: the custom style when
 * it is true and the standard style when it is false.
 */
package app.device.oem;

import app.android.client.core.device.capability.CapabilityBase;

public class SwitchableCapabilities extends CapabilityBase {
    public static boolean isNeoMe = false;

    @Override
    public boolean usesCustomStyle() {
        return isNeoMe;
    }

    @Override
    public boolean usesStandardStyle() {
        return !isNeoMe;
    }
}
