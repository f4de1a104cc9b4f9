// Stand-in for the JieLi DV SDK's AVI recorder: create(dir) opens <dir>/REC_<ms>.avi; the stream
// payloads are written as received (see ContainerWriter).
package com.jieli.lib.dv.control.player;

import java.io.File;

public class AviWrapper {
    private final ContainerWriter writer = new ContainerWriter();
    private String dir;
    private boolean recording;

    public boolean create(String dir) {
        this.dir = dir;
        return dir != null && (new File(dir).isDirectory() || new File(dir).mkdirs());
    }

    public void setVideoDuration(int sec) {
        writer.durationSec = sec;
    }

    public void setOnRecordListener(OnRecordListener l) {
        writer.listener = l;
    }

    public void setAudioTrack(int sampleRate, int channels, int bits) {
        writer.sampleRate = sampleRate;
        writer.channels = channels;
        writer.bits = bits;
    }

    public void configureVideo(int fps, int width, int height) {
        writer.frameRate = fps;
        writer.width = width;
        writer.height = height;
    }

    public void startRecording() {
        recording = writer.open(dir + File.separator + "REC_" + System.currentTimeMillis() + ".avi");
    }

    public boolean isRecording() {
        return recording;
    }

    public void stopRecording() {
        recording = false;
    }

    public boolean write(int type, byte[] data) {
        return recording && writer.write(type, data);
    }

    public boolean close() {
        recording = false;
        return writer.close();
    }
}
