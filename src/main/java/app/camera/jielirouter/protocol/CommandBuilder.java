package app.camera.jielirouter.protocol;

import androidx.collection.ArrayMap;

import ext.sdk.app.core.camera.protocol.link.ctp.msg.CtpMsg;
import ext.sdk.app.core.camera.protocol.link.ctp.msg.CtpMsgBuilder;

/**
 * Messages of the JieLi command channel (see CtpMsg).
 */
public class CommandBuilder {

    /** A command with parameters, sent and answered (DeviceManager.send). */
    public static CtpMsg buildCommand(String topic, ArrayMap<String, String> params) {
        return CtpMsgBuilder.build(topic, params);
    }

    /** A query of the topic's current values. */
    public static CtpMsg buildQuery(String topic) {
        return new CtpMsg(CtpMsg.OP_GET, topic, null);
    }

    /** A command whose answer comes later (DeviceManager.sendCommand). */
    public static CtpMsg build(String topic, ArrayMap<String, String> params) {
        return CtpMsgBuilder.build(topic, params);
    }
}
