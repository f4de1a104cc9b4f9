package ext.sdk.app.core.camera.protocol.link;

import com.dalterex.app.core.modules.camera.model.Device;

import app.common.util.IoUtils;
import app.core.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The socket a camera keeps open to the app (keep-alive / events). By default it connects to
 * ip : Device.mailSocketPort on a thread of its own and reads until stop() (listener code 0) or
 * until the connect fails or the camera drops the link (code -1); API types whose messages the app
 * does not read just keep the link. Subclasses may use a socket of their own.
 */
public abstract class SocketShakeHandler {

    public interface Listener {
        void socketStopped(int code);
    }

    public Socket socket;
    public Thread thread;
    public volatile boolean stopRequested = false;

    public void start(final Device device, final Listener listener) {
        final Socket s = new Socket();
        socket = s;
        final String tag = getClass().getSimpleName();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(device.ipAddrStr, device.mailSocketPort), 10000);
                    InputStream input = s.getInputStream();
                    byte[] buf = new byte[2048];
                    while (!stopRequested && input.read(buf) != -1) {
                        // the link is what is kept: its messages are not used
                    }
                } catch (IOException e) {
                    if (!stopRequested) {
                        Logger.warn(tag, "link lost: " + e.getMessage());
                    }
                } finally {
                    IoUtils.close(s);
                    listener.socketStopped(stopRequested ? 0 : -1);
                }
            }
        }, tag);
        thread.start();
    }

    public void stop() {
        stopRequested = true;
        IoUtils.close(socket);
    }
}
