package app.device.util;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * A socket kept open to a camera (mail box, keep-alive).
 */
public interface SocketClient {

    interface SocketListener {
        /** 0 after stop(), -1 when the connection failed or was lost */
        void socketStopped(int code);
    }

    boolean start(Device device, SocketListener listener);

    void stop();
}
