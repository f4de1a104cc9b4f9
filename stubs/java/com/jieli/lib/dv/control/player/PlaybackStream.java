// Stand-in for the JieLi DV SDK's PlaybackStream: receives the time-axis playback of a camera file
// over TCP (stream format in StreamReader) and reports start, packets, progress (video frames
// against frame rate x download duration) and stop to its listener. It decodes nothing.
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.MediaInfo;

import java.io.IOException;

public class PlaybackStream {
    private OnDownloadListener listener;
    private int durationSec;
    private volatile MediaInfo mediaInfo;
    private int videoFrames;
    private boolean started;

    private final StreamReader reader = new StreamReader() {
        @Override
        void onPacket(int type, byte[] data) {
            OnDownloadListener l = listener;
            if (type == 0) {
                mediaInfo = MediaInfo.parse(data);
                return;
            }
            if (!started) {
                started = true;
                if (l != null) l.onStart();
            }
            if (l != null) l.onReceived(type, data);
            if (type != 1) {
                videoFrames++;
                MediaInfo info = mediaInfo;
                if (l != null && info != null && info.getFrameRate() > 0 && durationSec > 0) {
                    l.onProgress(videoFrames * 100f / (info.getFrameRate() * durationSec));
                }
            }
        }

        @Override
        void onEnd(IOException error) {
            OnDownloadListener l = listener;
            if (l == null) return;
            if (error != null) {
                l.onError(-1, error.getMessage());
            } else {
                l.onStop();
            }
        }
    };

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    public void setDownloadDuration(int sec) {
        durationSec = sec;
    }

    /** mode is the SDK's stream mode (2 = download); the stand-in has one mode. */
    public void create(int port, String address, int mode) {
        started = false;
        videoFrames = 0;
        reader.open(port, address);
    }

    public MediaInfo getCurrentMediaInfo() {
        return mediaInfo;
    }

    public void close() {
        reader.close();
    }
}
