package ext.sdk.app.core.camera.protocol.link;

import com.dalterex.app.core.modules.camera.model.Device;

import app.common.util.IoUtils;
import app.core.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * TCP link of the API 5/7/8 clients to the connected camera (ip : Device.mailSocketPort): one
 * request at a time, answered by a reply of fixed length or by one text line. A failed exchange
 * closes the link; the next one connects again.
 */
public class LinkSocket {

    public static final String TAG = "LinkSocket";
    public static final int TIMEOUT = 5000;

    public Socket socket;
    public InputStream input;
    public OutputStream output;

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public synchronized boolean connect() {
        if (isConnected()) {
            return true;
        }
        Device device = LinkUtils.currentDevice();
        if (device == null) {
            return false;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(device.ipAddrStr, device.mailSocketPort), TIMEOUT);
            s.setSoTimeout(TIMEOUT);
            input = s.getInputStream();
            output = s.getOutputStream();
            socket = s;
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "connect failed: " + e.getMessage());
            IoUtils.close(s);
            return false;
        }
    }

    /** Sends request and reads replyLength bytes; null on failure. */
    public synchronized byte[] exchange(byte[] request, int replyLength) {
        if (!connect()) {
            return null;
        }
        try {
            output.write(request);
            output.flush();
            byte[] reply = new byte[replyLength];
            new DataInputStream(input).readFully(reply);
            return reply;
        } catch (IOException e) {
            Logger.warn(TAG, "exchange failed: " + e.getMessage());
            close();
            return null;
        }
    }

    /** Sends one text line and reads the reply line; null on failure. */
    public synchronized String exchangeLine(String line) {
        if (!connect()) {
            return null;
        }
        try {
            output.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            output.flush();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int b;
            while ((b = input.read()) != -1 && b != '\n') {
                reply.write(b);
            }
            if (b == -1) {
                throw new IOException("link closed");
            }
            return new String(reply.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            Logger.warn(TAG, "exchange failed: " + e.getMessage());
            close();
            return null;
        }
    }

    public synchronized void close() {
        IoUtils.close(socket);
        socket = null;
    }
}
