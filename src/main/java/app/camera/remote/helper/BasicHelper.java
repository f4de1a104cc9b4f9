package app.camera.remote.helper;

import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.remote.ViiMailParser;
import app.device.util.SocUtils;
import lib.common.app.device.camera.request.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes the basic replies of the URL family into the device. A reply carries its values in
 * "info", keyed by the Device field they fill.
 */
public class BasicHelper {

    public void updateModel(Device device, JSONObject o) {
        copy(device, info(o), "model", "brand", "sp", "soc");
    }

    /** The capability digit string ({"info":{"value":"101101110"}}), parsed by SocUtils. */
    public void updateCapability(Device device, JSONObject o) {
        SocUtils.parseCapability(device, info(o).optString("value"));
    }

    public void updateBaseInfo(Device device, JSONObject o) {
        copy(device, info(o), "version", "hardversion", "innerModel", "innerVersion", "mailSocketPort");
    }

    /**
     * The mail box holds the events since the last poll: {"info":[{"msgid":"FILE_DEL","info":{...}}]}
     * (or one such object). Each known event goes to RequestBuilder.dispatchEvent with its message.
     */
    public void updateMailBox(Device device, JSONObject o) {
        JSONArray messages = o.optJSONArray("info");
        if (messages == null) {
            JSONObject one = o.optJSONObject("info");
            if (one == null || !one.has("msgid")) {
                return;
            }
            messages = new JSONArray().put(one);
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject msg = messages.optJSONObject(i);
            Object event = msg == null ? null : ViiMailParser.toEvent(msg.optString("msgid"));
            if (event != null) {
                RequestBuilder.dispatchEvent(device, event, msg);
            }
        }
    }

    public static JSONObject info(JSONObject o) {
        JSONObject info = o.optJSONObject("info");
        return info != null ? info : o;
    }

    public static void copy(Device device, JSONObject info, String... keys) {
        for (String key : keys) {
            if (info.has(key)) {
                ConfigHelper.setValue(device, key, info.optString(key));
            }
        }
    }
}
