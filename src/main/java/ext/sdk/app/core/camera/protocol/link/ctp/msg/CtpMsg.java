package ext.sdk.app.core.camera.protocol.link.ctp.msg;

import androidx.collection.ArrayMap;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the JieLi command channel (CTP): a topic with string parameters. On the wire a
 * message is one line of JSON: {"id":7,"op":"PUT","topic":"PHOTO_CTRL","errno":0,"param":{...}}.
 * op is PUT (a command) or GET (a query); a reply has the id and op of its request and errno 0
 * on success; a message the camera sends on its own has id 0 and op NOTIFY.
 */
public class CtpMsg {

    public static final String OP_PUT = "PUT";
    public static final String OP_GET = "GET";
    public static final String OP_NOTIFY = "NOTIFY";

    public int id;
    public String op;
    public String topic;
    public int errno;
    public final ArrayMap<String, String> params = new ArrayMap<>();

    public CtpMsg(String op, String topic, ArrayMap<String, String> params) {
        this.op = op;
        this.topic = topic;
        if (params != null) {
            this.params.putAll((Map<String, String>) params);
        }
    }

    public ArrayMap<String, String> getParams() {
        return params;
    }

    public String toJson() {
        try {
            JSONObject param = new JSONObject();
            for (int i = 0; i < params.size(); i++) {
                param.put(params.keyAt(i), params.valueAt(i));
            }
            return new JSONObject().put("id", id).put("op", op).put("topic", topic)
                    .put("errno", errno).put("param", param).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static CtpMsg parse(String line) throws JSONException {
        JSONObject json = new JSONObject(line);
        CtpMsg msg = new CtpMsg(json.optString("op", OP_NOTIFY), json.getString("topic"), null);
        msg.id = json.optInt("id", 0);
        msg.errno = json.optInt("errno", 0);
        JSONObject param = json.optJSONObject("param");
        if (param != null) {
            Iterator<String> keys = param.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                msg.params.put(key, param.optString(key));
            }
        }
        return msg;
    }
}
