/*
 * Builds the setting table for device type 6, adding seven items for every device, each coded by a
 * numeric string from 19017 to 19024, with no 19020.
 */
package app.settings.table;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.SettingItem;
import app.device.util.SettingTableBase;

public class Type6SettingTable extends SettingTableBase {
	
	public Type6SettingTable(Device dev) {
		super(dev);
		initItems();
	}
	
	public void initItems() {
		items.put(0xde,new SettingItem("19017",9000,0,R.string.setting_table_name_video_osd_item,-1));
		items.put(0x0c,new SettingItem("19018",9000,1,R.string.setting_table_name_ver_flip,-1));
		items.put(0x15,new SettingItem("19019",9000,1,R.string.setting_table_name_startup_voice,-1));
		items.put(0x3a,new SettingItem("19021",9000,1,R.string.setting_table_name_osd_altitude,-1));
		// Voice control is the only entry here with a hint resource.
		items.put(0x22,new SettingItem("19022",9000,1,R.string.setting_table_name_voice_ctrl,R.string.setting_table_name_voice_ctrl_hit));
		items.put(0xee,new SettingItem("19023",9000,0,R.string.setting_table_name_timezone,-1));
		// Key 0x2cd234a is written in hex; the plate-number entry is the only one here with 5 as
		// third argument.
		items.put(0x2cd234a,new SettingItem("19024",9000,5,R.string.label_ky_plate_num,-1));
	}

}
