package ext.sdk.app.core.camera.protocol.link.api5.cmd;

import java.nio.ByteBuffer;

/**
 * A command of API type 5: a 32-bit code (keep-alive 0x11111111), sent big-endian.
 */
public class Api5Cmd {
    public final int cmd;

    public Api5Cmd(int cmd) {
        this.cmd = cmd;
    }

    public static Api5Cmd build(int cmd) {
        return new Api5Cmd(cmd);
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(4).putInt(cmd).array();
    }
}
