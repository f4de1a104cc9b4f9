/*
 * Plays a live URL either through PreviewPlayer, when the render view is a TextureView, or through
 * a new IjkMediaPlayer for each play. play stops any earlier stream and configures the ijk player
 * from the AbsPlayer flags and this class's cache and buffer sizes. It then polls until the first
 * frame, an error, a stop or 8 s. Listeners update state and post EventHandler events, and they
 * ignore callbacks from any player that is no longer ijkPlayer, so an old stream cannot report
 * into a newer one. stop tears the player down, and release also returns state to idle.
 */
package lib.shared.common.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.dalterex.libs.player.EventHandler;

import app.core.util.Logger;
import app.core.util.ThreadUtils;
import app.sdk.core.media.preview.PreviewPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Live player on ijkplayer with a frame queue (cache range) and a byte buffer limit. Into a
 * TextureView it plays through PreviewPlayer.
 */
public class BufferedPlayer extends AbsPlayer {
    public static final String TAG = "BufferedPlayer";
    /**
     * Frame-queue bounds passed to both backends as the picture queue maximum and minimum.
     */
    public int cacheMax = 6;
    public int cacheMin = 3;
    /**
     * Byte limit for ijkplayer's input buffer; doubled when largeBuffer is set, e.g. 1000000
     * becomes 2000000.
     */
    public int bufferSize = 1000000;
    public IjkMediaPlayer ijkPlayer;
    /**
     * Volatile because the info listener sets it on a player thread while play polls it.
     */
    public volatile boolean firstFrameShown;
    public final PreviewPlayer previewPlayer;

    public BufferedPlayer(View renderView, Context context) {
        super(renderView, context);
        // Only a TextureView gets a PreviewPlayer; surface and GL views play through ijkplayer.
        previewPlayer = renderView instanceof TextureView ? new PreviewPlayer((TextureView) renderView, context) : null;
    }

    public void setCacheRange(int max, int min) {
        cacheMax = max;
        cacheMin = min;
    }

    public void setBufferSize(int bytes) {
        bufferSize = bytes;
    }

    @Override
    public int play(final String url) {
        // Releases any running stream first, so each instance has at most one ijk player.
        stop();
        if (previewPlayer != null) {
            state = State.PLAYER_PREPARING;
            previewPlayer.setPictqSize(cacheMax, cacheMin);
            // The PreviewPlayer result is returned directly; this path uses no ijk listeners and
            // no wait loop.
            int ret = previewPlayer.start(url, 0);
            state = ret == 0 ? State.PLAYER_PLAYING : State.PLAYER_ERR;
            return ret;
        }
        Surface surface = obtainSurface();
        IjkMediaPlayer player = new IjkMediaPlayer();
        // Set under the lock that stop also holds, so stop cannot run between the flag reset and
        // the player swap.
        synchronized (this) {
            firstFrameShown = false;
            ijkPlayer = player;
            state = State.PLAYER_PREPARING;
        }
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", tcpMode ? "tcp" : "udp");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-pictq-size-max", cacheMax);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-pictq-size-min", cacheMin);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", largeBuffer ? bufferSize * 2L : bufferSize);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", bufferEnabled ? 1L : 0L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "low_delay", lowDelay ? 1L : 0L);
        // Socket timeout in microseconds, as ffmpeg reads it: 5 s.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "stimeout", "5000000");
        // Audio is disabled; only video is played.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an", 1L);
        // The real frame size feeds applyLayout, so aspect fit and crop follow the stream.
        player.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> {
            videoWidth = width;
            videoHeight = height;
            applyLayout();
        });
        player.setOnInfoListener((mp, what, extra) -> {
            // The ijkPlayer == mp check drops events from a replaced player; firstFrameShown makes
            // the output event fire once per play.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && !firstFrameShown && ijkPlayer == mp) {
                firstFrameShown = true;
                state = State.PLAYER_PLAYING;
                EventHandler.getInstance().callback(EVENT_OUTPUT, null);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // The listener's extra value is posted as the cache value.
                postEvent(EVENT_BUFFERING, "cache", extra);
            }
            return false;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Logger.w(TAG, "player err:" + what + ",extra:" + extra);
            // Errors after stop are not reported, so stopping does not look like a failure.
            if (ijkPlayer == mp && state != State.PLAYER_STOP) {
                state = State.PLAYER_ERR;
                postEvent(EVENT_ERROR, "err_type", 1);
            }
            // Returning true marks the error as handled, so ijkplayer does not also call the
            // completion listener.
            return true;
        });
        player.setOnCompletionListener(mp -> {
            if (ijkPlayer == mp && state != State.PLAYER_STOP) {
                Bundle bundle = new Bundle();
                bundle.putString("file", url);
                EventHandler.getInstance().callback(EVENT_END, bundle);
            }
        });
        // A null surface (GL view, or no valid surface within 2 s) leaves the player without one.
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.e(TAG, e);
            state = State.PLAYER_ERR;
            postEvent(EVENT_ERROR, "err_type", 1);
            return -1;
        }
        // Waits up to 8 s for the first frame; an error or a stop ends the wait.
        int spent = 0;
        // Polls every 100 ms, at most 80 rounds; leaves early when the frame shows or the state
        // leaves PREPARING through the error listener or stop.
        while (spent < 8000 && !firstFrameShown && state == State.PLAYER_PREPARING) {
            ThreadUtils.sleep(100);
            spent += 100;
        }
        if (firstFrameShown) {
            return 0;
        }
        // Still preparing after 8 s counts as type 2, no frame in time; an error or a stop has
        // already been handled.
        if (state == State.PLAYER_PREPARING) {
            state = State.PLAYER_ERR;
            postEvent(EVENT_ERROR, "err_type", 2);
        }
        return -1;
    }

    /**
     * The surface of the render view, waiting up to 2 s for it. The GL view draws through its own
     * renderer and gets none.
     */
    public Surface obtainSurface() {
        if (renderView instanceof GLSurfaceView) {
            return null;
        }
        // Twenty tries of 100 ms give the SurfaceView up to 2 s to become valid; other view types
        // wait the full 2 s and get null.
        for (int i = 0; i < 20; i++) {
            if (renderView instanceof SurfaceView) {
                Surface surface = ((SurfaceView) renderView).getHolder().getSurface();
                if (surface != null && surface.isValid()) {
                    return surface;
                }
            }
            ThreadUtils.sleep(100);
        }
        return null;
    }

    @Override
    public synchronized void stop() {
        if (previewPlayer != null) {
            previewPlayer.stopPlayback();
        }
        // Taken and cleared first, so the listeners of this player no longer see it as current.
        IjkMediaPlayer player = ijkPlayer;
        ijkPlayer = null;
        firstFrameShown = false;
        // An idle player stays idle; any other state becomes STOP, which also ends the wait loop
        // in play.
        if (state != State.PLAYER_IDLE) {
            state = State.PLAYER_STOP;
        }
        // Failures while stopping or releasing are logged and swallowed, so stop always finishes.
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }

    @Override
    public Bitmap captureFrame() {
        // Only the PreviewPlayer path can capture; the ijk path returns null.
        return previewPlayer != null ? previewPlayer.captureFrame() : null;
    }

    @Override
    public void release() {
        stop();
        // stop left STOP; release goes back to IDLE, so a later stop keeps it idle.
        state = State.PLAYER_IDLE;
    }
}
