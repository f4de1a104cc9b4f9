package app.camera.remote;

import com.dalterex.app.core.custom.impl.soc.hilicon.HisiMailMsg;
import com.dalterex.app.core.custom.impl.soc.vii.ViiMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import app.core.util.Logger;
import app.download.StreamParser;
import lib.common.app.device.camera.request.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the mail-box socket stream into events: one JSON message a line,
 * {"msgid":"FILE_DEL","info":{"name":"..."}} or {"msgid":"STATEMNG_START"}, handed with its message
 * to RequestBuilder.dispatchEvent (file events to the URL handlers, card and record events to the
 * command handlers). Messages split across reads are joined.
 */
public class ViiMailParser implements StreamParser {

    public static final String TAG = "ViiMailParser";

    public final Device device;
    public final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public ViiMailParser(Device device) {
        this.device = device;
    }

    @Override
    public void parse(byte[] buf, int len) {
        for (int i = 0; i < len; i++) {
            if (buf[i] == '\n') {
                handleMessage(new String(line.toByteArray(), StandardCharsets.UTF_8).trim());
                line.reset();
            } else {
                line.write(buf[i]);
            }
        }
    }

    public void handleMessage(String text) {
        if (text.isEmpty()) {
            return;
        }
        try {
            JSONObject msg = new JSONObject(text);
            Object event = toEvent(msg.optString("msgid"));
            if (event != null) {
                RequestBuilder.dispatchEvent(device, event, msg);
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "not a mail message: " + text);
        }
    }

    /**
     * The event named by a message id (any case): a ViiMailMsg or a HisiMailMsg, or null for an id
     * the app does not handle.
     */
    public static Object toEvent(String msgId) {
        for (Enum<?>[] events : new Enum<?>[][]{ViiMailMsg.values(), HisiMailMsg.values()}) {
            for (Enum<?> msg : events) {
                if (msg.name().equalsIgnoreCase(msgId)) {
                    return msg;
                }
            }
        }
        return null;
    }
}
