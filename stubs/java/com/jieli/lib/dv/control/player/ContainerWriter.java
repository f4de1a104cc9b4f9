// Part of the JieLi DV SDK stand-in: the recorders write the received stream payloads into the
// output file as they come (no muxing); closing reports "completed" when video was written, else
// "stopped".
package com.jieli.lib.dv.control.player;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ContainerWriter {
    OnRecordListener listener;
    int durationSec;
    int frameRate;
    int width;
    int height;
    int sampleRate;
    int channels;
    int bits;
    private File file;
    private FileOutputStream out;
    private boolean hasVideo;

    boolean open(String path) {
        try {
            file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            hasVideo = false;
            if (listener != null) {
                listener.onStateChanged(1, file.getAbsolutePath());
            }
            return true;
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(-1, e.getMessage());
            }
            return false;
        }
    }

    synchronized boolean write(int type, byte[] data) {
        if (out == null || data == null) {
            return false;
        }
        try {
            out.write(data);
            hasVideo |= type != 1;
            return true;
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(-2, e.getMessage());
            }
            return false;
        }
    }

    synchronized boolean close() {
        if (out == null) {
            return false;
        }
        boolean ok = true;
        try {
            out.close();
        } catch (IOException e) {
            ok = false;
        }
        out = null;
        if (listener != null) {
            listener.onStateChanged(ok && hasVideo ? 2 : 3, file.getAbsolutePath());
        }
        return ok;
    }
}
