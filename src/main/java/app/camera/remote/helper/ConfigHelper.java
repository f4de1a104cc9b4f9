package app.camera.remote.helper;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.command.OptionMatcher;
import app.camera.remote.ThumbnailUtils;
import app.core.util.Logger;
import app.device.util.SettingItem;
import app.device.util.SettingTableBase;
import app.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes the setting replies of the URL family into device.params. Every reply item names the
 * params field it fills: {"result":0,"info":[{"name":"gSensor","items":["LEVEL4","OFF"]}]} gives
 * params.gSensorOptions, {"info":[{"name":"gSensor","value":"OFF"}]} gives params.gSensor (an
 * option text becomes its index in the options). A capability item named by a key of the setting
 * table ({"name":"9036","items":[..]}) gives that row its values instead.
 */
public class ConfigHelper {

    public static final String TAG = "ConfigHelper";

    public void updateAllCapability(Device device, Object data) {
        for (JSONObject item : items(data)) {
            String[] options = ThumbnailUtils.jsonArrayToStrings(item.optJSONArray("items"));
            if (options != null && !setRowValues(item.optString("name"), options)) {
                setOptions(device.params, item.optString("name") + "Options", options);
            }
        }
    }

    /** The row of the setting table under that key takes the options as its values and labels. */
    private static boolean setRowValues(String key, String[] options) {
        SettingTableBase table = DalterexSDK.settingTable;
        if (table == null) {
            return false;
        }
        for (SettingItem row : table.items.values()) {
            if (key.equals(row.key)) {
                row.setValues(options, options);
                return true;
            }
        }
        return false;
    }

    public void updateAllItemsValue(Device device, Object data) {
        for (JSONObject item : items(data)) {
            if (item.has("value")) {
                setValue(device.params, item.optString("name"), item.optString("value"));
            }
        }
    }

    /** The ADAS items come in the same form as the other settings. */
    public void updateAdasCapability(Device device, Object data) {
        updateAllCapability(device, data);
    }

    public void updateAdasItemsValue(Device device, Object data) {
        updateAllItemsValue(device, data);
    }

    /** The items of a reply: its "info" array, or the reply itself when it is an array. */
    public static List<JSONObject> items(Object data) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data instanceof JSONArray ? (JSONArray) data
                : data instanceof JSONObject ? ((JSONObject) data).optJSONArray("info") : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Writes value into the public field name of target (String, int, long, float or boolean). For
     * an int field with a non-numeric value, the position of the value in the field's options
     * (name + "Options") is written. Returns false when target has no such field or the value does
     * not fit it.
     */
    public static boolean setValue(Object target, String name, String value) {
        try {
            Field field = target.getClass().getField(name);
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(target, value);
            } else if (type == int.class) {
                if (StringUtils.isNumeric(value)) {
                    field.setInt(target, Integer.parseInt(value));
                } else {
                    String[] options = (String[]) target.getClass().getField(name + "Options").get(target);
                    field.setInt(target, OptionMatcher.match(options, value));
                }
            } else if (type == long.class) {
                field.setLong(target, Long.parseLong(value));
            } else if (type == float.class) {
                field.setFloat(target, Float.parseFloat(value));
            } else if (type == boolean.class) {
                field.setBoolean(target, "1".equals(value) || "true".equalsIgnoreCase(value));
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.warn(TAG, "value not written: " + name + "=" + value + " (" + e + ")");
            return false;
        }
    }

    public static boolean setOptions(Object target, String name, String[] options) {
        try {
            Field field = target.getClass().getField(name);
            if (field.getType() != String[].class) {
                return false;
            }
            field.set(target, options);
            return true;
        } catch (Exception e) {
            Logger.warn(TAG, "options not written: " + name + " (" + e + ")");
            return false;
        }
    }
}
