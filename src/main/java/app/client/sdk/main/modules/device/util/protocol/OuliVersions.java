package app.client.sdk.main.modules.device.util.protocol;

import calverel.app.core.base.modules.camera.control.command.VersionCodes;

/**
 * The device hide code: ouliCode is inherited from VersionCodes, so OuliVersions.ouliCode and
 * VersionCodes.ouliCode are one variable.
 */
public class OuliVersions extends VersionCodes {
}
