// Part of the JieLi DV SDK stand-in: reads the packet stream the camera stand-in sends on the
// playback (2223) and thumbnail (2226) ports. Each packet is a big-endian int type, a big-endian
// int length and that many bytes. Type 0 carries the MediaInfo JSON; 1 = audio, 2 = video key
// frame (a thumbnail image on the thumbnail port), 3 = other video frame. The end of the stream
// is the end of the connection.
package com.jieli.lib.dv.control.player;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

abstract class StreamReader {
    private Socket socket;
    volatile boolean receiving;

    abstract void onPacket(int type, byte[] data);

    abstract void onEnd(IOException error);

    void open(final int port, final String address) {
        receiving = true;
        new Thread(() -> {
            IOException error = null;
            try {
                Socket s = new Socket();
                socket = s;
                s.connect(new InetSocketAddress(address, port), 5000);
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                while (receiving) {
                    int type;
                    try {
                        type = in.readInt();
                    } catch (java.io.EOFException eof) {
                        break;
                    }
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    onPacket(type, data);
                }
            } catch (IOException e) {
                if (receiving) {
                    error = e;
                }
            }
            boolean wasReceiving = receiving;
            close();
            if (wasReceiving) {
                onEnd(error);
            }
        }, "jl_stream_" + port).start();
    }

    void close() {
        receiving = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
