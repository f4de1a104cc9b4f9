// Stand-in for the JieLi DV SDK's VideoThumbnail: receives video covers over TCP (stream format in
// StreamReader): a MediaInfo packet names the video, the next key-frame packet is its cover.
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.MediaInfo;

import java.io.IOException;

public class VideoThumbnail {
    public interface OnFrameListener {
        void onFrame(byte[] data, MediaInfo info);
    }

    public interface OnCompletedListener {
        void onCompleted();
    }

    private OnFrameListener frameListener;
    private OnCompletedListener completedListener;
    private MediaInfo mediaInfo;

    private final StreamReader reader = new StreamReader() {
        @Override
        void onPacket(int type, byte[] data) {
            if (type == 0) {
                mediaInfo = MediaInfo.parse(data);
            } else if (type == 2 && frameListener != null) {
                frameListener.onFrame(data, mediaInfo);
            }
        }

        @Override
        void onEnd(IOException error) {
            if (completedListener != null) {
                completedListener.onCompleted();
            }
        }
    };

    public boolean isReceiving() {
        return reader.receiving;
    }

    public void create(int port, String ip) {
        reader.open(port, ip);
    }

    public void setOnFrameListener(OnFrameListener l) {
        frameListener = l;
    }

    public void setOnCompletedListener(OnCompletedListener l) {
        completedListener = l;
    }
}
