package ext.sdk.app.core.camera.protocol.link.ctp;

import app.common.util.IoUtils;
import app.core.util.Logger;
import ext.sdk.app.core.camera.protocol.link.LinkUtils;
import ext.sdk.app.core.camera.protocol.link.ctp.msg.CtpMsg;
import ext.sdk.common.net.msg.RspMsg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The JieLi command channel: a TCP connection to the camera's command port carrying CtpMsg lines.
 * A request waits for the reply with its id; every other message (camera notifications, replies
 * to posted commands) goes to the listener, one at a time on a thread of its own.
 */
public class CtpClient {

    public static final String TAG = "CtpClient";
    /** command port of JieLi cameras */
    public static final int PORT = 3333;
    public static final int TIMEOUT = 5000;

    public interface Listener {
        void onMessage(CtpMsg msg);

        void onClosed();
    }

    public static final CtpClient instance = new CtpClient();

    public static CtpClient getInstance() {
        return instance;
    }

    public Socket socket;
    public Writer writer;
    /** address of the camera the channel is open to */
    public String address;
    public int nextId = 1;
    public final Set<Integer> pending = new HashSet<>();
    public final Map<Integer, CtpMsg> replies = new HashMap<>();
    public Listener listener;
    public final ExecutorService dispatcher = Executors.newSingleThreadExecutor();

    public synchronized boolean isConnected() {
        return socket != null;
    }

    /** Opens the channel to the camera the phone is joined to, unless it is open. */
    public synchronized boolean connect() {
        if (isConnected()) {
            return true;
        }
        String ip = LinkUtils.cameraAddress();
        if (ip == null) {
            return false;
        }
        final Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, PORT), TIMEOUT);
            writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.warn(TAG, "connect " + ip + " failed: " + e.getMessage());
            IoUtils.close(s);
            return false;
        }
        socket = s;
        address = ip;
        new Thread(() -> readLoop(s), "ctp_reader").start();
        return true;
    }

    public void readLoop(Socket s) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                final CtpMsg msg;
                try {
                    msg = CtpMsg.parse(line);
                } catch (Exception e) {
                    Logger.warn(TAG, "bad message: " + line);
                    continue;
                }
                synchronized (this) {
                    if (pending.contains(msg.id)) {
                        replies.put(msg.id, msg);
                        notifyAll();
                        continue;
                    }
                }
                final Listener l = listener;
                if (l != null) {
                    dispatcher.execute(() -> l.onMessage(msg));
                }
            }
        } catch (IOException e) {
            Logger.warn(TAG, "channel closed: " + e.getMessage());
        } finally {
            IoUtils.close(s);
            boolean current;
            synchronized (this) {
                current = socket == s;
                if (current) {
                    socket = null;
                }
                notifyAll();
            }
            if (current && listener != null) {
                listener.onClosed();
            }
        }
    }

    /** Sends msg and waits for its reply; null when the channel is down or no reply came in time. */
    public CtpMsg request(CtpMsg msg) {
        if (!connect()) {
            return null;
        }
        synchronized (this) {
            msg.id = nextId++;
            pending.add(msg.id);
            try {
                if (!write(msg)) {
                    return null;
                }
                long end = System.currentTimeMillis() + TIMEOUT;
                long left;
                while (!replies.containsKey(msg.id) && socket != null
                        && (left = end - System.currentTimeMillis()) > 0) {
                    wait(left);
                }
                return replies.remove(msg.id);
            } catch (InterruptedException e) {
                return null;
            } finally {
                pending.remove(msg.id);
            }
        }
    }

    /** Sends msg without waiting; its reply goes to the listener. */
    public synchronized boolean post(CtpMsg msg) {
        if (!connect()) {
            return false;
        }
        msg.id = nextId++;
        return write(msg);
    }

    /** A request as a link result: ret 0 when the camera answered with errno 0. */
    public RspMsg send(CtpMsg msg) {
        CtpMsg reply = request(msg);
        RspMsg rsp = new RspMsg();
        rsp.ret = reply == null ? -1 : reply.errno;
        return rsp;
    }

    public synchronized boolean write(CtpMsg msg) {
        try {
            writer.write(msg.toJson() + "\n");
            writer.flush();
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "send " + msg.topic + " failed: " + e.getMessage());
            close();
            return false;
        }
    }

    public synchronized void close() {
        IoUtils.close(socket);
    }
}
