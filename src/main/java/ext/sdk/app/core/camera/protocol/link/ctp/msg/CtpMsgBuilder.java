package ext.sdk.app.core.camera.protocol.link.ctp.msg;

import androidx.collection.ArrayMap;

public class CtpMsgBuilder {
    /** A command (PUT) of the given topic. */
    public static CtpMsg build(String topic, ArrayMap<String, String> params) {
        return new CtpMsg(CtpMsg.OP_PUT, topic, params);
    }
}
