/*
 * Builds the camera settings table for one device. The constructor passes the device to the base
 * class, then fills the inherited items collection with fixed entries, each keyed by an int id.
 * One entry, keyed 1646115797, is an AI tab. Its child entries live in a separate LinkedHashMap
 * that is stored in the inherited groups under that same key. addDefaultItems fills that child map
 * with the fixed ADAS entries and then calls addOemItems, which adds more top-level and AI entries
 * only when the device passes the PAINUOTE check.
 */
package app.settings.table;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

import app.device.oem.OemUtils;
import app.device.util.SettingItem;
import app.device.util.SettingTableBase;

import java.util.LinkedHashMap;
import java.util.Map;

//摄像头设置表
public class CameraSettingTable extends SettingTableBase {
    /**
     * The order matters here: addDefaultItems and addOemItems read the inherited device, items and
     * groups, so they must run only after the base constructor has run with this device.
     */
    public CameraSettingTable(Device device) {
        super(device);
        addDefaultItems();
    }

    //添加特定OEM设备的设置项
    public final void addOemItems(Map<Integer, SettingItem> aiItems) {
        if (OemUtils.isSpIn(this.device, "PAINUOTE")) {
            //ip地址
            final SettingItem ip_address = new SettingItem("ip_address", 9002, 5, R.string.setting_table_server_addr, -1);
            this.items.put(1480014044, ip_address);
            //ip端口
            final SettingItem ip_port = new SettingItem("ip_port", 9002, 5, R.string.setting_table_server_port, -1);
            this.items.put(1996252313, ip_port);
            //手机号
            final SettingItem phone = new SettingItem("phone",  9002, 5,  R.string.qrcode_bind_phone, -1);
            this.items.put(106642798, phone);
            //车牌号
            final SettingItem plate_number = new SettingItem("plate_number", 9002, 5, R.string.label_ky_plate_num, -1);
            this.items.put(1286174866, plate_number);
            //车牌颜色
            final SettingItem plate_color = new SettingItem("plate_color", 9002, 0, R.string.label_ky_plate_color, -1);
            this.items.put(-107395846, plate_color);
            //平台协议
            final SettingItem platform_protocol = new SettingItem("platform_protocol", 9002, 0, R.string.label_platform_protocol, -1);
            this.items.put(1380264164, platform_protocol);
            //模拟速度
            final SettingItem sim_speed = new SettingItem("sim_speed", 9002, 0, "模拟速度", null, null, null);
            this.items.put(1690690271,sim_speed);

            //车道偏移速度
            final SettingItem plw_speed = new SettingItem("plw_speed", 9100, 0, R.string.setting_table_adas_plw_speed, -1);
            // aiItems.put replaces any entry with the same key. Every key here must differ from the
            // default AI keys 7000 to 7012 and from the other keys added here.
            aiItems.put(-258315005,plw_speed);

            // Every AI entry has the same shape: a name, 9100 and 0, a label resource, and -1 in
            // the slot where voice_control passes a second string resource.
            final SettingItem fcw_sensitivity = new SettingItem("fcw_sensitivity", 9100, 0, R.string.setting_table_ai_fcw, -1);
            aiItems.put(27906362,fcw_sensitivity);

            final SettingItem ldw_sensitivity = new SettingItem("ldw_sensitivity", 9100, 0, R.string.setting_table_ai_ldw, -1);
            aiItems.put(-22276001,ldw_sensitivity);

            final SettingItem fmw_sensitivity = new SettingItem("fmw_sensitivity", 9100, 0, R.string.setting_table_ai_start_warn, -1);
            aiItems.put(-732712592,fmw_sensitivity);

            final SettingItem pcw_sensitivity = new SettingItem("pcw_sensitivity", 9100, 0, R.string.setting_table_ai_pcw, -1);
            aiItems.put(-2076444732,pcw_sensitivity);

            final SettingItem adas_draw = new SettingItem("adas_draw", 9100, 0, R.string.setting_table_ai_adas_render, -1);
            aiItems.put(-1765326930,adas_draw);

            final SettingItem tdw_sensitivity = new SettingItem("tdw_sensitivity", 9100, 0, R.string.setting_table_ai_fw, -1);
            aiItems.put(-846763417,tdw_sensitivity);

            final SettingItem dw_sensitivity = new SettingItem("dw_sensitivity", 9100, 0, R.string.setting_table_ai_dw, -1);
            aiItems.put(370885875,dw_sensitivity);

            final SettingItem sw_sensitivity = new SettingItem("sw_sensitivity", 9100, 0, R.string.setting_table_ai_smoke, -1);
            aiItems.put(1377441092,sw_sensitivity);

            final SettingItem pw_sensitivity = new SettingItem("pw_sensitivity", 9100, 0, R.string.setting_table_ai_call, -1);
            aiItems.put(-1400850329,pw_sensitivity);

            final SettingItem srw_sensitivity = new SettingItem("srw_sensitivity", 9100, 0, R.string.setting_table_ai_seatbelt, -1);
            aiItems.put(-842201384,srw_sensitivity);

            final SettingItem vrw_sensitivity = new SettingItem("vrw_sensitivity", 9100, 0, R.string.setting_table_ai_look_down, -1);
            aiItems.put(-614513253,vrw_sensitivity);

            final SettingItem rudder_direction = new SettingItem("rudder_direction", 9100, 0, R.string.setting_table_ai_wheel, -1);
            aiItems.put(-1361280016,rudder_direction);

            final SettingItem dms_draw = new SettingItem("dms_draw", 9100, 0, R.string.setting_table_ai_dms_render, -1);
            aiItems.put(-475793575,dms_draw);

            // The rear collision, lane change and rear render entries go into the same AI map as
            // the front-facing ones; no separate group is created for them.
            final SettingItem rcw_sensitivity = new SettingItem("rcw_sensitivity", 9100, 0, R.string.setting_table_ai_rear_collision, -1);
            aiItems.put(938658886,rcw_sensitivity);

            final SettingItem lca_sensitivity = new SettingItem("lca_sensitivity", 9100, 0, R.string.setting_table_ai_lane_change, -1);
            aiItems.put(-1651785814,lca_sensitivity);

            final SettingItem rdms_draw = new SettingItem("rdms_draw", 9100, 0, R.string.setting_table_ai_adas_rear_render, -1);
            aiItems.put(-367172149,rdms_draw);

            // The speed-threshold entries from here on are put after every sensitivity and render
            // entry, so they come last when the group iterates.
            final SettingItem rcw_speed = new SettingItem("rcw_speed", 9100, 0, R.string.setting_table_ai_rear_collision_speed, -1);
            aiItems.put(1916319534,rcw_speed);

            final SettingItem lca_speed = new SettingItem("lca_speed", 9100, 0, R.string.setting_table_ai_lane_change_speed, -1);
            aiItems.put(1825899922,lca_speed);

            final SettingItem tdw_speed = new SettingItem("tdw_speed", 9100, 0, R.string.setting_table_ai_fw_speed, -1);
            aiItems.put(44220943,tdw_speed);

            final SettingItem dw_speed = new SettingItem("dw_speed",9100, 0, R.string.setting_table_ai_distraction_speed, -1);
            aiItems.put(-744458853,dw_speed);

            final SettingItem sw_speed = new SettingItem("sw_speed", 9100, 0, R.string.setting_table_ai_smoke_speed, -1);
            aiItems.put(-372107604,sw_speed);

            final SettingItem pw_speed = new SettingItem("pw_speed", 9100, 0, R.string.setting_table_ai_call_speed, -1);
            aiItems.put(-1305571313,pw_speed);

            final SettingItem srw_speed = new SettingItem("srw_speed", 9100, 0, R.string.setting_table_ai_seatbelt_speed, -1);
            aiItems.put(481216320,srw_speed);

            final SettingItem vrw_speed = new SettingItem("vrw_speed", 9100, 0, R.string.setting_table_ai_look_down_speed, -1);
            aiItems.put(-646179773,vrw_speed);

            final SettingItem osw_speed = new SettingItem("osw_speed", 9100, 0, R.string.setting_table_overspeed_promp, -1);
            aiItems.put(863909915,osw_speed);
        }
    }

    /**
     * Fills the table in three stages: the fixed entries every device gets, then the AI group,
     * then the OEM extras. Keys are int setting ids. The second constructor value groups the
     * entries: 9000, 9001 and 9002 for top-level entries, and 9100 for every entry in the AI map,
     * defaults and OEM ones alike.
     */
    public void addDefaultItems() {
        this.items.put(251, new SettingItem("ir_mode", 9002, 0, R.string.setting_table_infrared_mode, -1));
        this.items.put(34, new SettingItem("voice_control", 9002, 0, R.string.setting_table_name_voice_ctrl, R.string.setting_table_name_voice_ctrl_hit));
        this.items.put(224, new SettingItem("speed_unit", 9002, 0, R.string.setting_table_name_unit_speed, -1));
        this.items.put(236, new SettingItem("wb", 9002, 0, R.string.setting_table_name_capture_whitebalance, -1));
        this.items.put(436, new SettingItem("fast_record", 9002, 0, R.string.setting_name_quick_rec, -1));
        this.items.put(448, new SettingItem("denoise", 9002, 1, R.string.setting_table_name_video_jiangzao, -1));
        this.items.put(457, new SettingItem("interior_record", 9000, 1, R.string.setting_table_in_car_record, -1));
        this.items.put(40, new SettingItem("back_mirror", 9000, 0, R.string.setting_table_name_rear_mirror, -1));
        this.items.put(241, new SettingItem("slow_action", 9000, 1, R.string.setting_table_name_slowmotion_play, -1));
        this.items.put(20, new SettingItem("anti_shake", 9000, 1, R.string.setting_table_name_anti_protect, -1));
        this.items.put(7, new SettingItem("auto_record", 9000, 1, R.string.setting_table_name_auto_record, -1));
        this.items.put(204, new SettingItem("image_size", 9001, 0, R.string.setting_name_capture_size, -1));
        this.items.put(249, new SettingItem("delay_shot", 9001, 0, R.string.setting_name_delay_shapshot, -1));
        this.items.put(441, new SettingItem("continue_shot", 9001, 0, R.string.setting_name_count_shapshot, -1));
        this.items.put(257, new SettingItem("shot_timelapse_rate", 9001, 0, R.string.setting_table_shot_timelapse_rate, -1));
        this.items.put(258, new SettingItem("shot_timelapse_time", 9001, 0, R.string.setting_table_shot_timelapse_time, -1));
        // The AI tab is itself an entry in items. Its key 1646115797 is reused below as the groups
        // key, and that shared key is what links the tab to its child entries.
        final SettingItem tab_ai = new SettingItem("setting.group.ai",  9002, 8, R.string.setting_table_ai_setting, -1);
        this.items.put(1646115797,tab_ai);

        // LinkedHashMap keeps insertion order, so the AI entries iterate in the order they are
        // put, not by key: 7012, 7000, 7004, 7005, 7006, 7001, 7002, 7003, then 7007 to 7011.
        Map<Integer, SettingItem> aiItems = new LinkedHashMap<>();
        // The map is registered before it is filled. Later puts, including those in addOemItems,
        // still reach the registered group because they go into the same map object.
        this.groups.put(1646115797,aiItems);

        //车型
        final SettingItem car_type = new SettingItem("car_type", 9100, 0, R.string.setting_table_adas_car_type, -1);
        // car_type is put first so that it leads the group, even though 7012 is the highest
        // default AI key.
        aiItems.put(7012,car_type);
        //车宽
        final SettingItem car_width = new SettingItem("car_width", 9100, 7, R.string.setting_table_adas_car_width, -1);
        aiItems.put(7000,car_width);
        //摄像头离地高度
        final SettingItem camera_to_ground = new SettingItem("camera_to_ground", 9100, 0, R.string.setting_table_adas_camera_to_ground, -1);
        aiItems.put(7004,camera_to_ground);
        //距离前车头距离
        final SettingItem camera_to_car_head = new SettingItem("camera_to_car_head", 9100, 0, R.string.setting_table_adas_car_head_to_camera, -1);
        aiItems.put(7005,camera_to_car_head);
        //距离车辆中心线的距离
        final SettingItem camera_to_middle = new SettingItem("camera_to_middle", 9100,0, R.string.setting_table_adas_camera_to_middle, -1);
        aiItems.put(7006,camera_to_middle);
        //fcw触发报警车速阈值
        final SettingItem fcw_speed = new SettingItem("fcw_speed", 9100, 0, R.string.setting_table_adas_fcw_speed, -1);
        aiItems.put(7001,fcw_speed);
        //pcw触发报警车速阈值
        final SettingItem pcw_speed = new SettingItem("pcw_speed", 9100, 0, R.string.setting_table_adas_pcw_speed, -1);
        aiItems.put(7002,pcw_speed);
        //ldw触发报警车速阈值
        final SettingItem ldw_speed = new SettingItem("ldw_speed", 9100, 0, R.string.setting_table_adas_plw_speed, -1);
        aiItems.put(7003,ldw_speed);
        //ldw开关启用
        final SettingItem ldw_en = new SettingItem("ldw_en", 9100,1, R.string.setting_table_adas_ldw_sensitivity, -1);
        aiItems.put(7007,ldw_en);

        final SettingItem hmw_en = new SettingItem("hmw_en", 9100,1, R.string.setting_table_adas_hmw_sensitivity, -1);
        aiItems.put(7008,hmw_en);

        final SettingItem fcw_en = new SettingItem("fcw_en", 9100,1, R.string.setting_table_adas_fcw_sensitivity, -1);
        aiItems.put(7009,fcw_en);

        final SettingItem pcw_en = new SettingItem("pcw_en", 9100,1, R.string.setting_table_adas_pcw_sensitivity, -1);
        aiItems.put(7010,pcw_en);

        final SettingItem fmw_en = new SettingItem("fmw_en", 9100,1, R.string.setting_table_adas_fmw_sensitivity, -1);
        aiItems.put(7011,fmw_en);

        // Runs last, so OEM AI entries come after all the defaults in iteration order, in the
        // order addOemItems puts them.
        addOemItems(aiItems);
    }
}
