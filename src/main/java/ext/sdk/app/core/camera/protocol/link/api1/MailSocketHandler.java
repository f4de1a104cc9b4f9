/*
 * Replaces the base socket loop with a ViiMailSocket: start creates one for the device and
 * forwards its stop code straight to the listener, and stop stops it.
 */
package ext.sdk.app.core.camera.protocol.link.api1;

import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.remote.ViiMailSocket;
import ext.sdk.app.core.camera.protocol.link.SocketShakeHandler;

/**
 * API type 1: the mail-box socket (ViiMailSocket), whose messages become events.
 */
public class MailSocketHandler extends SocketShakeHandler {

    public ViiMailSocket mailSocket;

    @Override
    public void start(Device device, final Listener listener) {
        mailSocket = new ViiMailSocket();
        mailSocket.start(device, listener::socketStopped);
    }

    @Override
    public void stop() {
        // This guard lets stop run before start without a null dereference.
        if (mailSocket != null) {
            mailSocket.stop();
        }
    }
}
