/*
 * Connects one AbsPlayer to an AbsPlayerUiActivity. play chooses a stream URL and blocks in the
 * player until the first frame or a failure, then records the outcome in
 * CameraService.isPreviewRunning. stop, restartLive, captureFrame, resize and release hand
 * straight off to the player. Player events arrive at playerHandler on the main looper, which
 * turns each one into a callback on the page. A missing URL is posted through the same event path,
 * so the page learns of it the same way as any other error.
 */
package lib.shared.app.ui.preview.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;

import app.core.util.Logger;
import app.util.StringUtils;
import lib.shared.common.media.player.AbsPlayer;

/**
 * Plays a camera's live stream in a player and reports the player's events to the page.
 */
public class PreviewPresenter {
    public static final String TAG = "PreviewPresenter";
    public final Context context;
    public final AbsPlayer player;
    public final AbsPlayerUiActivity<?> callback;

    /**
     * Registered with EventHandler while the page is in front.
     */
    public final Handler playerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Bundle may come as the message object or as its attached data; either is read.
            Bundle data = msg.obj instanceof Bundle ? (Bundle) msg.obj : msg.peekData();
            switch (msg.what) {
                case AbsPlayer.EVENT_OUTPUT:
                    callback.onPlayerOutput();
                    break;
                case AbsPlayer.EVENT_ERROR:
                    // Missing data counts as type 1, the stream error.
                    callback.onPlayerError(data != null ? data.getInt("err_type", 1) : 1);
                    break;
                case AbsPlayer.EVENT_BUFFERING:
                    // With no data the cache value reads as 0.
                    callback.onPlayerBuffering(data != null ? data.getInt("cache") : 0);
                    break;
                case AbsPlayer.EVENT_END:
                    callback.onPlayerEnd(data != null ? data.getString("file") : null);
                    // End of playback is also reported to the page as a stop.
                    callback.onStopPlay();
                    break;
                default:
                    break;
            }
        }
    };

    public PreviewPresenter(Context context, AbsPlayer player, AbsPlayerUiActivity<?> callback) {
        this.context = context;
        this.player = player;
        this.callback = callback;
    }

    /**
     * Blocking: opens the device's live stream (URL from its router, else the device's stream
     * URL) and waits for the first frame.
     */
    public void play(Device device) {
        // getModule may give null; then both the router lookup and the isPreviewRunning update are
        // skipped.
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        String url = null;
        if (cameraService != null && cameraService.deviceRouter != null) {
            url = cameraService.deviceRouter.queryPreviewUrl(device);
        }
        // An empty router answer falls back to the device's own streamLiveUrl.
        if (StringUtils.isEmpty(url)) {
            url = device.streamLiveUrl;
        }
        if (StringUtils.isEmpty(url)) {
            Logger.w(TAG, "no preview url for " + device.deviceName);
            // Reported as a stream error (type 1), so the page reacts as it would to a failed
            // start.
            AbsPlayer.postEvent(AbsPlayer.EVENT_ERROR, "err_type", 1);
            return;
        }
        Logger.i(TAG, "play " + url);
        // Blocks the calling thread, up to about 8 s in BufferedPlayer.
        int ret = player.play(url);
        if (cameraService != null) {
            // True only when play returned 0, that is, when a frame showed.
            cameraService.isPreviewRunning = ret == 0;
        }
    }

    public void stop() {
        player.stop();
    }

    /**
     * Stops first so the new play starts from a stopped player.
     */
    public void restartLive(Device device) {
        stop();
        play(device);
    }

    public Bitmap captureFrame() {
        return player.captureFrame();
    }

    public void resize(int width, int height, boolean portrait) {
        player.setViewSize(width, height);
    }

    public void release() {
        player.release();
    }
}
