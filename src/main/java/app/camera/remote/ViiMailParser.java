package app.camera.remote;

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
 * {"msgid":"FILE_DEL","info":{"name":"..."}}, handed with its message to the URL handlers'
 * handleEvent. Messages split across reads are joined.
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
            ViiMailMsg event = toEvent(msg.optString("msgid"));
            if (event != null) {
                RequestBuilder.dispatchEvent(device, event, msg);
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "not a mail message: " + text);
        }
    }

    /** The event named by a message id (any case), or null for an id the app does not handle. */
    public static ViiMailMsg toEvent(String msgId) {
        for (ViiMailMsg msg : ViiMailMsg.values()) {
            if (msg.name().equalsIgnoreCase(msgId)) {
                return msg;
            }
        }
        return null;
    }
}
