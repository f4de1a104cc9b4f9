package ext.sdk.common.net.msg;

/**
 * Reply of a link-level call (keep-alive, GPS query); a new one means success.
 */
public class RspMsg {

    /** 0 ok */
    public int ret;

    public RspMsg() {
    }

    public boolean isOk() {
        return ret == 0;
    }
}
