package app.device.util;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings rows of one device, in row order. Subclasses fill items (and groups, keyed like the
 * group's row in items) right after this constructor.
 */
public abstract class SettingTableBase {
    public Device device;
    public Map<Integer, SettingItem> items;
    public Map<Integer, Map<Integer, SettingItem>> groups;
    /** set when the table no longer fits the device and must be built again */
    public boolean stale;

    public SettingTableBase(Device device) {
        this.device = device;
        this.items = new LinkedHashMap<>();
        this.groups = new LinkedHashMap<>();
    }

    /** Adds the rows that depend on the device's command map; most tables have none. */
    public void init(CmdMap cmdMap) {
    }
}
