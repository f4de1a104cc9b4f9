// Stand-in for the JieLi DV SDK's MOV recorder: create(path) opens that file; the stream payloads
// are written as received (see ContainerWriter).
package com.jieli.lib.dv.control.player;

public class MovWrapper {
    private final ContainerWriter writer = new ContainerWriter();

    public void setVideoDuration(int sec) {
        writer.durationSec = sec;
    }

    public void setResolution(int width, int height) {
        writer.width = width;
        writer.height = height;
    }

    public void setOnRecordListener(OnRecordListener l) {
        writer.listener = l;
    }

    public boolean setFrameRate(int fps) {
        writer.frameRate = fps;
        return fps > 0;
    }

    public boolean setAudioTrack(int sampleRate, int channels, int bits) {
        writer.sampleRate = sampleRate;
        writer.channels = channels;
        writer.bits = bits;
        return sampleRate > 0;
    }

    public boolean create(String filePath) {
        return writer.open(filePath);
    }

    public boolean write(int type, byte[] data) {
        return writer.write(type, data);
    }

    public boolean close() {
        return writer.close();
    }
}
