package app.device.util.playback;

import app.core.util.Logger;
import ext.sdk.app.core.camera.protocol.link.api7.Api7Cmd;
import ext.sdk.common.net.msg.RspMsg;

/**
 * Playback on the camera itself (GoPlus, API type 7): the camera plays the file of the given
 * index and streams it at device.streamLiveUrl. Start blocks until the camera answered.
 */
public class PlaybackControl {

    public static final String TAG = "PlaybackControl";

    public static void startPlayback(int index) {
        RspMsg ret = Api7Cmd.send("PLAYBACK_START " + index);
        if (!ret.isOk()) {
            Logger.warn(TAG, "start playback " + index + " failed: " + ret.ret);
        }
    }

    /** Sent on a thread of its own: callers stop from the UI thread when leaving. */
    public static void stopPlayback() {
        new Thread(() -> {
            RspMsg ret = Api7Cmd.send("PLAYBACK_STOP");
            if (!ret.isOk()) {
                Logger.warn(TAG, "stop playback failed: " + ret.ret);
            }
        }, "stop_playback").start();
    }
}
