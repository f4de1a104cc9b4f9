package ext.sdk.app.core.camera.protocol.link;

public class LinkConfig {
    /** Repeated keep-alive failures end the connection (HeartbeatMgr). */
    public static boolean timeoutDisconnect = true;

    public static boolean isTimeoutDisconnect() {
        return timeoutDisconnect;
    }
}
