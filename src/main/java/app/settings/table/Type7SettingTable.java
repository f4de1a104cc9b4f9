/*
 * Builds the setting table for device type 7, adding seven items for every device, coded by the
 * decimal strings 21 to 27 in order.
 */
package app.settings.table;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.SettingItem;
import app.device.util.SettingTableBase;

public class Type7SettingTable extends SettingTableBase {

	public Type7SettingTable(Device dev) {
		super(dev);
		initItems();
	}

	public void initItems() {
		// String.valueOf turns 21 into the code "21"; all seven entries use 9000 as their second
		// argument.
		items.put(0xfb,new SettingItem(String.valueOf(21),9000,0,R.string.setting_table_infrared_mode,-1));
		items.put(0x1c6,new SettingItem(String.valueOf(22),9000,1,R.string.setting_table_secret_snapshot,-1));
		items.put(0x1c7,new SettingItem(String.valueOf(23),9000,1,R.string.setting_table_infrared_led,-1));
		items.put(0x0d,new SettingItem(String.valueOf(24),9000,0,R.string.setting_table_name_video_rotate,-1));
		items.put(0x32,new SettingItem(String.valueOf(25),9000,1,R.string.setting_table_name_cycle_rec,-1));
		items.put(0x1c4,new SettingItem(String.valueOf(26),9000,1,R.string.setting_table_name_led_switch,-1));
		items.put(0x1c8,new SettingItem(String.valueOf(27),9000,1,R.string.rec_type_3,-1));
	}

}
