/*
 * Builds the setting table for device type 8, whose codes are hexadecimal strings such as 0XD7B2.
 * Devices whose sp is GKUVISION get a large extra block, with parking-mode options chosen by
 * model. Devices whose sp is FH get a different sensitivity order plus two more items.
 * Sensitivity, anti-protect, park-protect, infrared mode and speaker volume are added for every
 * device.
 */
package app.settings.table;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.SettingItem;
import app.device.util.SettingTableBase;

public class Type8SettingTable extends SettingTableBase {
	
	public Type8SettingTable(Device dev) {
		super(dev);
		initItems();
	}

	public void initItems() {
		
		
		// equalsIgnoreCase is called on the literal, so a null sp or model skips the branch
		// instead of throwing.
		if("GKUVISION".equalsIgnoreCase(device.sp)){
			
			items.put(1457549870,new SettingItem("0XD7C6",9000,1,R.string.setting_name_rear_flip,-1));
			items.put(1457549871,new SettingItem("0XD7C7",9000,1,R.string.setting_table_name_rear_mirror,-1));
			items.put(0xd1,new SettingItem("0XD7C8",9000,0,R.string.setting_table_name_speaker_volume,-1, new String[]{"LOW","MIDDLE","HIGH"}));
			
			items.put(1457549873,new SettingItem("0XD7C9",9000,0,R.string.setting_name_car_dark,-1, new String[]{"OFF","ON","AUTO"}));
			
			// A D500 offers timelapse24 and timelapse48 parking options; every other GKUVISION
			// model offers timelapse12 and timelapse24.
			if("D500".equalsIgnoreCase(device.model)){
				items.put(0xdd,new SettingItem("0XD7C4",9003,0,R.string.setting_table_name_parking_mode,-1,new String[]{"OFF","timelapse24","timelapse48","wakeup"}));
			}else{
				items.put(0xdd,new SettingItem("0XD7C4",9003,0,R.string.setting_table_name_parking_mode,-1,new String[]{"OFF","timelapse12","timelapse24","wakeup"}));
				
			}
			
			items.put(1487102573,new SettingItem("0xD7D6",9000,0,R.string.setting_name_rear_flip,-1,new String[]{"OFF","verflip","hormirror","rotate"}));
			
			items.put(1457549881,new SettingItem("0XD7CA",9000,1,R.string.setting_name_car_plate,-1));
			
			items.put(1487102569,new SettingItem("0xD7D2",9000,1,R.string.setting_table_name_videowater,-1));
			// Twenty-five options run from GMT -12 to GMT +12 in whole hours, so index 12 is GMT
			// 0.
			items.put(1487102572,new SettingItem("0xD7D5",9000,0,R.string.setting_table_name_timezone,-1,new String[]{"GMT -12","GMT -11","GMT -10","GMT -9","GMT -8","GMT -7","GMT -6","GMT -5","GMT -4","GMT -3","GMT -2","GMT -1","GMT 0","GMT +1","GMT +2","GMT +3","GMT +4","GMT +5","GMT +6","GMT +7","GMT +8","GMT +9","GMT +10","GMT +11","GMT +12"}));
			items.put(1487102556,new SettingItem("0xD7CD",9000,0,R.string.setting_table_name_hourclock,-1,new String[]{"24H","12H"}));
			items.put(1487102568,new SettingItem("0xD7D1",9000,1,R.string.setting_daylight_time,-1));
			
			items.put(0xe6,new SettingItem("0xD7B5",9002,0,R.string.setting_table_name_language,-1));
			
		}
		// The default sensitivity list reads OFF, HIGH, MIDDLE, LOW; for FH devices the branch
		// below puts key 0xca again, after this entry, with OFF, LOW, MIDDLE, HIGH.
		items.put(0xca,new SettingItem("0XD7B2",9002,0,R.string.setting_table_name_sensor_sensitivity,R.string.setting_table_name_sensor_sensitivity_hit,new String[]{"OFF","HIGH","MIDDLE","LOW"}));
		if("FH".equalsIgnoreCase(device.sp)){
			
			items.put(0xca,new SettingItem("0XD7B2",9002,0,R.string.setting_table_name_sensor_sensitivity,R.string.setting_table_name_sensor_sensitivity_hit,new String[]{"OFF","LOW","MIDDLE","HIGH"}));
			
			items.put(0xcb,new SettingItem("0XD7DB",9002,0,R.string.setting_table_name_parking_security,R.string.setting_table_name_parking_security_hit,new String[]{"OFF","LOW","MIDDLE","HIGH"}));
			// This FH item reuses the sensitivity label under key 1487102077 with 4 as its third
			// argument, and gets LOW and HIGH through its lowLabel and highLabel fields instead of
			// an option array.
			SettingItem si = new SettingItem("0xD746",9002,4,R.string.setting_table_name_sensor_sensitivity,-1);
			si.lowLabel = "LOW";
			si.highLabel = "HIGH";
			items.put(1487102077,si);
			
		}
		items.put(0x14,new SettingItem("0xD724",9002,1,R.string.setting_table_name_anti_protect,-1));
		items.put(0x13,new SettingItem("0XD7B3",9003,1,R.string.setting_table_name_park_protect,-1));
		items.put(0xfb,new SettingItem("0XD731",9002,0,R.string.setting_table_infrared_mode,-1,new String[]{"OFF","ON","AUTO"}));
		items.put(0xd1,new SettingItem("0XD7C8",9000,0,R.string.setting_table_name_speaker_volume,-1, new String[]{"mute","low","mid","high"}));
	
	}

}
