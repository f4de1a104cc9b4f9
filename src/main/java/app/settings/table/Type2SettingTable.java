/*
 * Builds the setting table for device type 2, whose items carry menu-path codes such as
 * Camera.Menu.Language. For most options an item also holds a pair of option arrays. The
 * constructor fills items by app mode and device model. init adds a further set for devices whose
 * sp is KAIYI, both to this table and to the config item map of the Mstar command map it is given.
 * The constructor does not call init, so those entries appear only once a caller passes in a
 * command map.
 */
package app.settings.table;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.device.oem.OemUtils;
import app.device.util.CmdMap;
import app.device.util.SettingItem;
import app.device.util.SettingTableBase;
import lib.core.app.base.camera.device.setting.impl.mstar.cmd.MstarCmdMap;

import app.core.util.Logger;

import java.util.Map;

public class Type2SettingTable extends SettingTableBase {
    
    
    public Type2SettingTable(Device dev) {
        super(dev);
        initItems();
    }
    
    /**
     * device.sp is the argument of equalsIgnoreCase, so a null sp simply skips the block. For
     * KAIYI the caller must pass a MstarCmdMap: the cast throws ClassCastException for any other
     * type, and a null map fails when config is read.
     */
    @Override
    public void init(CmdMap cmdMap) {
        if ("KAIYI".equalsIgnoreCase(device.sp)) {
        		Logger.w("MstarSettingTable","init kaiyi setting .");
            items.put(823019447, new SettingItem("Camera.Menu.Addr",9002,5,R.string.setting_table_server_addr,-1));
            items.put(823477319, new SettingItem("Camera.Menu.Port",9002,5,R.string.setting_table_server_port,-1));
            items.put(-242218392, new SettingItem("Camera.Menu.Phone", 9002, 5, R.string.qrcode_bind_phone, -1));
            
            // The AI and platform entries use 6 as their third argument, the only ones in this
            // file to do so; the address, port and phone entries, like the config entries below,
            // use 5.
            SettingItem aiItem = new SettingItem("setting.kaiyi.ai", 9002, 6, R.string.setting_table_ai_setting, -1);
            items.put(1951439793, aiItem);
            
            SettingItem platformItem = new SettingItem("setting.kaiyi.platform", 9002, 6, R.string.setting_table_platform_setting, -1);
            items.put(1381788988, platformItem);
            
            MstarCmdMap mstarCmdMap = (MstarCmdMap) cmdMap;
            
            // Entries put here go into the command map's config table rather than into this
            // table's items.
            Map<Integer, SettingItem> configItems = mstarCmdMap.config.items;
            
            configItems.put(1468186860, new SettingItem("Camera.Menu.SerialNum", 9002, 5, R.string.label_ky_devicenum, -1));
            configItems.put(2006336183, new SettingItem("Camera.Menu.DeviceID", 9002, 5, R.string.label_ky_deviceid, -1));
            configItems.put(778641715, new SettingItem("Camera.Menu.PlateColor", 9002, 5, R.string.label_ky_plate_color, -1));
            configItems.put(-1523199658, new SettingItem("Camera.Menu.PlateNum", 9002, 5, R.string.label_ky_plate_num, -1));
            configItems.put(1528341877, new SettingItem("Camera.Menu.MainAddress", 9002, 5, R.string.label_ky_master_addr, -1));
            configItems.put(888596128, new SettingItem("Camera.Menu.MainPort", 9002, 5, R.string.label_ky_master_port, -1));
            configItems.put(363509047, new SettingItem("Camera.Menu.MainProtocol", 9002, 5, R.string.label_ky_master_protocol, -1));
            configItems.put(533605594, new SettingItem("Camera.Menu.SubAddress", 9002, 5, R.string.label_ky_slave_addr, -1));
            configItems.put(-2116804261, new SettingItem("Camera.Menu.SubPort", 9002, 5, R.string.label_ky_slave_port, -1));
            configItems.put(-408544654, new SettingItem("Camera.Menu.SubProtocol", 9002, 5, R.string.label_ky_slave_protocol, -1));
            
        }
        
    }
    
    public void initItems() {
        
        // Papago and gosafe modes get no 12H/24H item; every other mode does.
        if (DalterexSDK.appMode != AppMode.papago && DalterexSDK.appMode != AppMode.gosafe) {
            
            // The two arrays are matched by index, so both must keep the same length and order;
            // here index 1 pairs 24H with 24H.
            items.put(0x36, new SettingItem("Camera.Menu.HoursType", 9000, 1, R.string.setting_table_name_24hour, -1, new String[] {
                "12H", "24H"
            }, new String[] {
                "12H", "24H"
            }));
        
        }
        
        // Only km99, redtiger and wolfbox modes get a language item, and its options depend on the
        // model: F9 gets three, F7N or F8 get nine, and any other model gets two. All three
        // branches use key 0xe6 (230), so exactly one language entry is added.
        if (DalterexSDK.appMode == AppMode.km99 || DalterexSDK.appMode == AppMode.redtiger || DalterexSDK.appMode == AppMode.wolfbox) {
            if (OemUtils.isModelIn(device, "F9")) {
                items.put(0xe6, new SettingItem("Camera.Menu.Language", 9002, 0, R.string.setting_table_name_language, -1, new String[] {
                    "SCHINESE", "ENGLISH", "JAPANESE"
                }, new String[] {
                    "中文", "English", "日本語"
                }));
            } else if (OemUtils.isModelIn(device, "F7N", "F8")) {
                // For F7N or F8, index 5 pairs SCHINESE with 简体中文, so adding a language means
                // inserting into both arrays at the same index.
                items.put(0xe6, new SettingItem("Camera.Menu.Language", 9002, 0, R.string.setting_table_name_language, -1, new String[] {
                    "ENGLISH", "FRENCH", "RUSSIAN", "SPANISH", "ITALIAN", "SCHINESE", "JAPANESE", "GERMAN", "TURKISH"
                }, new String[] {
                    "English", "Français", "Русский","Español","Italiano", "简体中文", "日本語","Deutsch","Türkçe"                        
                }));
            } else {
                items.put(0xe6, new SettingItem("Camera.Menu.Language", 9002, 0, R.string.setting_table_name_language, -1, new String[] {
                    "SCHINESE", "ENGLISH"
                }, new String[] {
                    "简体中文", "English"
                }));
            }
        }
        
        // The xbhk and theta modes add stamp, pressure, temperature and speed items; the pressure
        // and temperature entries use 9005 as their second argument, unlike the 9000 and 9002 used
        // elsewhere in this file.
        if (OemUtils.isAppModeIn(AppMode.xbhk,AppMode.theta)) {
            
            items.put(0x37, new SettingItem("Camera.Menu.LonLatStamp", 9000, 1, R.string.setting_table_name_osd_longitude, -1));
            items.put(0x38, new SettingItem("Camera.Menu.AngleStamp", 9000, 1, R.string.setting_table_name_osd_dip, -1));
            items.put(0x12, new SettingItem("Camera.Menu.SpeedStamp", 9000, 1, R.string.setting_table_name_speed_videowater, -1));
            
            items.put(0x39, new SettingItem("Camera.Menu.AzimuthStamp", 9000, 1, R.string.setting_table_name_osd_compass, -1));
            items.put(0x3a, new SettingItem("Camera.Menu.AltitudeStamp", 9000, 1, R.string.setting_table_name_osd_altitude, -1));
            items.put(0x3b, new SettingItem("Camera.Menu.PressureStamp", 9000, 1, R.string.setting_table_name_osd_pressure, -1));
            items.put(0xfc, new SettingItem("Camera.Menu.PressureUnit", 9005, 0, R.string.setting_table_tire_unit, -1, new String[] {
                    "Bar", "Psi"
                }, new String[] {
                    "Bar", "Psi"
                }));
            
            // The threshold items pass a single null in place of the two option arrays that the
            // list items around them use.
            items.put(0xfd, new SettingItem("Camera.Menu.HighPressureValue", 9005, 0, R.string.setting_table_tire_up_threshold, -1, null));
            items.put(0xfe, new SettingItem("Camera.Menu.LowPressureValue", 9005, 0, R.string.setting_table_tire_low_threshold, -1, null));
            
            items.put(-1882496130, new SettingItem("Camera.Menu.TireInterchange", 9005, 1, R.string.setting_table_tire_exchange, -1, new String[] {
                "OFF", "ON"
            }, new String[] {
                "OFF", "ON"
            }));
            
            items.put(0xff, new SettingItem("Camera.Menu.TemperatureUnit", 9005, 0, R.string.setting_table_temp_unit, -1, new String[] {
                "C", "F"
            }, new String[] {
                "°C", "°F"
            }));
            
            items.put(0x100, new SettingItem("Camera.Menu.HighTemperatureValue", 9005, 0, R.string.setting_table_temp_up_threshold, -1, null));
            items.put(-542372252, new SettingItem("Camera.Menu.OverspeedAlarm", 9002, 0, R.string.setting_table_overspeed_promp, -1, new String[] {
                "OFF", "30Km", "40Km", "50Km", "60Km", "80Km", "100Km", "110Km", "120Km"
            }, new String[] {
                "OFF", "30Km", "40Km", "50Km", "60Km", "80Km", "100Km", "110Km", "120Km"
            }));
            
            // Sixteen options run from -7Km to +8Km, one more step above zero than below, so 0Km
            // sits at index 7 rather than in the middle.
            items.put(402514802, new SettingItem("Camera.Menu.AdjustSpeed", 9002, 0, R.string.setting_table_speed_adjust, -1, new String[] {
                "-7Km", "-6Km", "-5Km", "-4Km", "-3Km", "-2Km", "-1Km", "0Km", "+1Km", "+2Km", "+3Km", "+4Km", "+5Km", "+6Km", "+7Km", "+8Km"
            }, new String[] {
                "-7Km", "-6Km", "-5Km", "-4Km", "-3Km", "-2Km", "-1Km", "0Km", "+1Km", "+2Km", "+3Km", "+4Km", "+5Km", "+6Km", "+7Km", "+8Km"
            }));
        }
    }
    
}
