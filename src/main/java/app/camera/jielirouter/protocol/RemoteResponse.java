package app.camera.jielirouter.protocol;

import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import common.net.message.Response;
import ext.sdk.app.core.camera.protocol.link.ctp.msg.CtpMsg;

/**
 * Reply of a JieLi command: code is the camera's errno, -99 when no reply came; body is the reply
 * (an empty message then), its parameters in getParams().
 */
public class RemoteResponse extends Response {

    public final CtpMsg body;

    public RemoteResponse(CtpMsg reply) {
        super(reply == null ? AbsDevApiSender.CODE_FAILED : reply.errno);
        body = reply != null ? reply : new CtpMsg(CtpMsg.OP_NOTIFY, "", null);
    }
}
