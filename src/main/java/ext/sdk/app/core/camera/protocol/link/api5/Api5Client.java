/*
 * Sends each API 5 command as its encoded bytes over one shared LinkSocket and reads a 4-byte
 * reply as a big-endian int into RspMsg.ret.
 */
package ext.sdk.app.core.camera.protocol.link.api5;

import ext.sdk.app.core.camera.protocol.link.LinkSocket;
import ext.sdk.app.core.camera.protocol.link.api5.cmd.Api5Cmd;
import ext.sdk.common.net.msg.RspMsg;

import java.nio.ByteBuffer;

/**
 * Link of API type 5 cameras: each command is answered by a 32-bit result (0 ok).
 */
public class Api5Client {

    public static final Api5Client instance = new Api5Client();

    public static Api5Client getInstance() {
        return instance;
    }

    public final LinkSocket connection = new LinkSocket();

    public RspMsg send(Api5Cmd cmd) {
        RspMsg msg = new RspMsg();
        byte[] reply = connection.exchange(cmd.toBytes(), 4);
        // A failed exchange (no link, a write error or a short read) yields null and is reported
        // as ret -1; for example, the reply bytes 00 00 00 01 give ret 1.
        msg.ret = reply == null ? -1 : ByteBuffer.wrap(reply).getInt();
        return msg;
    }
}
