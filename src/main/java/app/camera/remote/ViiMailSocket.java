/*
 * Holds a TCP connection to the device's mail socket port on a background thread and passes every
 * chunk read to a parser created anew on each start. start sets up the socket and launches the
 * thread. stop sets stopRequested, closes the socket to unblock a pending read, and interrupts the
 * thread. When the thread ends, the listener receives socketStopped(0) if stop was requested and
 * socketStopped(-1) otherwise. The device's supportMailSocket flag records whether a connection
 * has ever succeeded.
 */
package app.camera.remote;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.common.util.IoUtils;
import app.core.util.Logger;
import app.device.util.SocketClient;
import app.download.StreamParser;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ViiMailSocket implements SocketClient {


    /**
     * Size of the reused read buffer; each parse call receives at most 2048 bytes.
     */
    public final static int SOCKET_BUFFER = 2*1024;

    public Thread thread;
    /**
     * Volatile so the reader thread sees stop and pause requests made on other threads.
     */
    public volatile boolean stopRequested = false;
    //暂停标志符
    public volatile boolean paused = false;

    public Socket socket;
    /**
     * Set true as soon as the thread runs, before the connect attempt, and false in the finally
     * block.
     */
    public boolean connected;

    public Device device;
    public StreamParser parser;
    public SocketListener listener;

    @Override
    public boolean start(Device device, final SocketListener listener) {
        this.device = device;
        this.parser = new ViiMailParser(device);
        this.listener = listener;

        socket = new Socket();
        try {

            socket.setSendBufferSize(16* 1024);
            socket.setReceiveBufferSize(16* 1024);
            // A timeout of 0 makes reads block indefinitely; only a closed socket or the peer
            // closing the connection ends a blocked read.
            socket.setSoTimeout(0);
            socket.setTcpNoDelay(false);
            socket.setKeepAlive(true);
        } catch (Exception e) {
            Logger.error("ViiTcpSocketShakeHandler", e);
            // A setup failure is reported as -1 before any thread exists, and start returns false.
            listener.socketStopped(-1);
            return false;
        }

        thread = new Thread(new Runnable() {
            InputStream input;
            @Override
            public void run() {
                connected = true;
                byte[] recData = new byte[SOCKET_BUFFER];
                int bytesRead = 0;
                try {
                    // Any value other than 1 is reset to 0 before connecting, so a failed connect
                    // leaves 0. A device already marked 1 keeps it.
                    if (1 != device.supportMailSocket) {
                        device.supportMailSocket = 0;
                    }
                    InetSocketAddress socketAddress = new InetSocketAddress(device.ipAddrStr, device.mailSocketPort);
                    // The connect gives up after 10 seconds and falls through to the catch and
                    // finally blocks.
                    socket.connect(socketAddress, 10000);
                    input = socket.getInputStream();
                    // The device is marked 1 and saved only when it was not already 1, so
                    // reconnecting does not save it again.
                    if (1 != device.supportMailSocket) {
                        device.supportMailSocket = 1;
                        ((CameraService) DalterexSDK.getModule("module_camera")).devDao.save(device);
                    }

                    Logger.warn("ViiTcpSocketShakeHandler", "start vii mail from:" + device.ipAddrStr);

                    while (true) {
                        if (stopRequested) {
                            Logger.warn("ViiTcpSocketShakeHandler", "vii mail thread is stoped");
                            break;
                        }
                        if(paused){
                            synchronized (this) {
                                // Nothing notifies the Runnable's own monitor: the wait is timed
                                // so that clearing paused resumes reading. An interrupt ends the
                                // thread through the catch.
                                wait(500);
                            }
                            continue;
                        }
                        // The parser receives the shared buffer with the byte count, because bytes
                        // beyond bytesRead are left over from earlier reads.
                        bytesRead = input.read(recData, 0, recData.length);
                        if (-1 == bytesRead) {
                            Logger.warn("ViiTcpSocketShakeHandler", "pear socket closed exception.");
                            break;
                        }
                        parser.parse(recData, bytesRead);
                    }

                } catch (Exception e) {
                    Logger.error("ViiTcpSocketShakeHandler", e);
                } finally {
                    connected = false;
                    IoUtils.close(input);
                    IoUtils.close(socket);
                    // The finally block runs for every exit, so each thread reports exactly once.
                    // It reports 0 whenever stop set the flag, even if the loop ended with the
                    // exception caused by closing the socket.
                    if (stopRequested) {
                        listener.socketStopped(0);
                    } else {
                        listener.socketStopped(-1);
                    }
                }
            }

        }, "mail_tcp_socket");
        thread.start();
        return true;

    }

    @Override
    public void stop() {
        // The flag is set before the socket is closed so the reader's finally block reports 0.
        stopRequested = true;
        IoUtils.close(socket);
        if (null != thread) {
            thread.interrupt();
            // Clearing the thread makes a second stop call skip the interrupt.
            thread = null;
        }

    }

}
