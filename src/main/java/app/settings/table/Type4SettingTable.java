/*
 * Builds the setting table for device type 4; initItems adds no items.
 */
package app.settings.table;

import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.SettingTableBase;

public class Type4SettingTable extends SettingTableBase {
	
	public Type4SettingTable(Device dev) {
		super(dev);
		initItems();
	}
	
	public void initItems() {
    }

}
