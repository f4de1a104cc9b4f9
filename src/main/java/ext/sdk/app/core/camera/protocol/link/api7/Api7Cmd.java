package ext.sdk.app.core.camera.protocol.link.api7;

import ext.sdk.app.core.camera.protocol.link.LinkSocket;
import ext.sdk.common.net.msg.RspMsg;

import app.util.StringUtils;

/**
 * Commands of API type 7 (GoPlus) cameras: one text line each ("KEEP_ALIVE 1",
 * "PLAYBACK_START 3", "PLAYBACK_STOP"), answered by a line holding the result code (0 ok).
 */
public class Api7Cmd {

    public static final LinkSocket link = new LinkSocket();

    public static RspMsg keepAlive(boolean alive) {
        return send("KEEP_ALIVE " + (alive ? 1 : 0));
    }

    public static RspMsg send(String command) {
        RspMsg msg = new RspMsg();
        String reply = link.exchangeLine(command);
        msg.ret = StringUtils.isNumeric(reply) ? Integer.parseInt(reply) : -1;
        return msg;
    }
}
