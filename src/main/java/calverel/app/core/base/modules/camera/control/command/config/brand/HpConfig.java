package calverel.app.core.base.modules.camera.control.command.config.brand;

import calverel.app.core.base.modules.camera.control.command.config.preset.VersionCodeDeviceConfig;

/**
 * Command table of "HP" devices: the version-code table, as a type of its own so the brand's
 * config can be told apart.
 */
public class HpConfig extends VersionCodeDeviceConfig {
}
