package lib.common.app.device.camera.setting.table.vendor.custom.cmd;

import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.SettingTableBase;
import lib.core.app.base.camera.device.setting.impl.mstar.cmd.MstarCmdMap;

/**
 * Command map of KAIYI cameras: the AI items and the platform items (the config table).
 */
public class CustomCmdMap extends MstarCmdMap {

    public SettingTableBase aiTable;
    public SettingTableBase platformTable;

    public CustomCmdMap(Device device) {
        super(device);
        aiTable = new SettingTableBase(device) {
        };
        platformTable = config;
    }
}
