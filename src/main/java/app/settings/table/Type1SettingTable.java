/*
 * Fills the item map of the setting table for device type 1. The map is keyed by integers, and
 * each entry is a SettingItem built from a numeric string code, a number from 9000 to 9003, a
 * small integer, a string resource, and a hint resource or -1. A few entries depend on the app
 * mode or on whether the device is a grouped camera model; the rest are added for every device.
 */
package app.settings.table;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.camera.model.Device;

import app.device.oem.OemUtils;
import app.device.util.SettingItem;
import app.device.util.SettingTableBase;

public class Type1SettingTable extends SettingTableBase {
	
	/**
	 * initItems reads the inherited device field for the grouped-model check, so it is called only
	 * after super(dev), which always runs first; entries go into the items map inherited from the
	 * base class.
	 */
	public Type1SettingTable(Device dev) {
		super(dev);
		initItems();
	}


    public void initItems() {
    	
    	// Comcam mode gets the awakening and microphone items; every other mode gets vibration
    	// recording instead, the only item in this table with a hint resource. Code 9140 appears
    	// in both branches but under different keys (1746836 versus 0x2f, which is 47).
    	if(OemUtils.isAppModeIn(AppMode.comcam)){
    		items.put(1746836,new SettingItem("9140",9002,1,R.string.setting_table_name_awakening,-1));
    		items.put(0x04,new SettingItem("2007",9000,0,R.string.setting_table_name_microphone,-1));
    	}else{
    		items.put(0x2f,new SettingItem("9140",9002,1,R.string.setting_table_name_vibration_rec,R.string.setting_table_name_vibration_rec_hit));
    	}
    	
    	items.put(0x1b1,new SettingItem("2040",9000,0,R.string.setting_name_time_lapse,-1));
    	
        items.put(0x32,new SettingItem("9036",9000,0,R.string.setting_table_name_cycle_rec,-1));
        items.put(0x1b2,new SettingItem("9021",9000,0,R.string.setting_table_name_pivtimer,-1));
        items.put(0x1b3,new SettingItem("9034",9002,1,R.string.label_sonsor_rotate,-1));
        // Auto power-off is added only for grouped camera models or in comcam mode, so one device
        // type can show it in one app mode and not in another.
        if(OemUtils.isGroupedCameraModel(device) || OemUtils.isAppModeIn(AppMode.comcam)){
        	items.put(0xda,new SettingItem("3007",9002,0,R.string.setting_name_auto_poweroff,-1));
        }
        items.put(0x1b4,new SettingItem("9008",9002,1,R.string.setting_name_quick_rec,-1));
        items.put(0x1b5,new SettingItem("9022",9000,0,R.string.rec_type_5,-1));
        items.put(0x1b6,new SettingItem("9144",9002,0,R.string.setting_name_vibration_reminder,-1));
        items.put(0xcf,new SettingItem("9145",9003,0,R.string.setting_table_name_qucikvideo,-1));
        items.put(0xee,new SettingItem("9146",9002,0,R.string.setting_table_name_timezone,-1));
        items.put(0x1b7,new SettingItem("9009",9001,0,R.string.setting_table_name_exp_duration,-1));
        items.put(0xf9,new SettingItem("9010",9001,0,R.string.setting_name_delay_shapshot,-1));
        items.put(0x1b8,new SettingItem("1012",9001,0,R.string.snapshot_type_3,-1));
        items.put(0x1b9,new SettingItem("9015",9001,0,R.string.setting_name_count_shapshot,-1));
        items.put(0x1ba,new SettingItem("9016",9002,0,R.string.setting_table_name_baohedu,-1));
        items.put(0x1bb,new SettingItem("9017",9002,0,R.string.setting_table_name_duibidu,-1));
        items.put(0xcc,new SettingItem("9037",9001,0,R.string.setting_name_capture_size,-1));
        items.put(0x1bc,new SettingItem("9018",9002,0,R.string.setting_name_test_light,-1));
        items.put(0xeb,new SettingItem("9020",9001,0,R.string.setting_table_name_capture_osditem,-1));
        // This entry and the next share a label resource but differ in key (0x1bd is 445, 0x1be is
        // 446), in code (9025 versus 9019) and in second argument (9002 versus 9001), so both are
        // kept and both carry that label.
        items.put(0x1bd,new SettingItem("9025",9002,1,R.string.setting_table_name_yuyan_jiaozheng,-1));
        items.put(0x1be,new SettingItem("9019",9001,1,R.string.setting_table_name_yuyan_jiaozheng,-1));
         
        items.put(0xea,new SettingItem("1009",9002,0,R.string.setting_table_name_capture_iso,-1));
        items.put(0xec,new SettingItem("1007",9002,0,R.string.setting_table_name_capture_whitebalance,-1));
        items.put(0xf5,new SettingItem("1008",9002,0,R.string.setting_table_name_video_color,-1));
        items.put(0xe9,new SettingItem("1006",9002,0,R.string.setting_table_name_capture_sharpness,-1));
        items.put(0xdc,new SettingItem("9031",9001,0,R.string.setting_table_name_capture_res,-1));
        items.put(0x1bf,new SettingItem("9038",9000,0,R.string.setting_table_name_fov,-1));
        items.put(0x1c9,new SettingItem("9156",9000,1,R.string.setting_table_in_car_record,-1));
        items.put(1746844,new SettingItem("9148",9000,0,R.string.setting_table_inner_color_mod,-1));
        items.put(0x1ca,new SettingItem("9147",9000,1,R.string.setting_table_flip_front,-1));
        items.put(0x1c0,new SettingItem("9042",9002,0,R.string.setting_table_name_video_jiangzao,-1));
        items.put(0x1c1,new SettingItem("9043",9002,0,R.string.setting_table_name_img_light,-1));
        // The audio volume entry and the screen light entry (0x1c2 and 0xd8) are the only ones in
        // this table whose third argument is 4.
        items.put(0x1c2,new SettingItem("9044",9000,4,R.string.setting_table_name_audio_volumn,-1));
        items.put(0x1c3,new SettingItem("9035",9002,1,R.string.setting_table_name_audio_jiangzao,-1));
        items.put(0xd8,new SettingItem("9040",9002,4,R.string.setting_table_name_screen_light,-1));
        items.put(0x1c4,new SettingItem("9039",9002,1,R.string.setting_table_name_led_switch,-1));
        items.put(0x1c5,new SettingItem("9041",9002,1,R.string.label_promp_voice,-1));
        
        
        
        items.put(0x1cb,new SettingItem("9151",9002,0,R.string.setting_table_overspeed_promp,-1));
        items.put(0x1cc,new SettingItem("9152",9002,0,R.string.setting_table_display,-1));
        items.put(0x1cd,new SettingItem("9153",9002,1,R.string.setting_table_forced_recording,-1));
        items.put(0xf3,new SettingItem("9154",9002,0,R.string.setting_table_name_hourclock,-1));
       items.put(0xf8,new SettingItem("9155",9002,0,R.string.setting_table_name_hud_mode,-1));
       items.put(0x1cf,new SettingItem("9157",9000,0,R.string.setting_table_name_ev_front,-1));
       items.put(0x1d0,new SettingItem("9158",9000,0,R.string.setting_table_name_ev_rear,-1));
       
       // Keys from 1746876 to 1746903 sit beside the small hex keys above; every key put in this
       // method is distinct, so no entry overwrites another.
       items.put(1746898,new SettingItem("9160",9002,0,R.string.setting_table_shock,-1));
       items.put(1746899,new SettingItem("9161",9002,0,R.string.setting_table_buzzer,-1));
       items.put(1746900,new SettingItem("9162",9002,0,R.string.setting_table_record_light,-1));
       items.put(1746903,new SettingItem("9165",9002,1,R.string.setting_table_name_rear_lens,-1));
       items.put(1746876,new SettingItem("9159",9002,0,R.string.setting_table_gps_mode,-1));
       items.put(0x1ce,new SettingItem("9163",9002,1,R.string.setting_daylight_time,-1));
       
       
    }
}
