package lib.core.app.base.camera.device.setting.impl.mstar.cmd;

import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.CmdMap;
import app.device.util.SettingTableBase;

/**
 * Command map of Mstar cameras, with the table of the device-side config items.
 */
public class MstarCmdMap extends CmdMap {

    public SettingTableBase config;

    public MstarCmdMap(Device device) {
        config = new SettingTableBase(device) {
        };
    }
}
