/*
 * Plays a stream or file, muted, into a TextureView through IjkMediaPlayer, with options tuned for
 * low-latency preview. startPreview marks a start in progress. It then prepares the source on a
 * Task thread, creating and configuring a player first if none exists, while the calling thread
 * polls until the first frame renders, an error is recorded, or 8 s pass. The player and texture
 * listeners update the shared status, size and surface fields, and errors or texture destruction
 * stop playback on separate Tasks. stopPlayback waits for a start still marked as preparing, then
 * stops and releases the player and its Surface.
 */
package app.sdk.core.media.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;

import com.dalterex.libs.player.EventHandler;

import app.core.util.Logger;
import app.util.StringUtils;
import sdk.common.util.Task;
import app.core.util.ThreadUtils;
import app.sdk.core.media.player.PlayerControl;
import app.sdk.core.media.player.TextureViewPlayer;
import lib.shared.common.media.player.AbsPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PreviewPlayer extends TextureViewPlayer implements PlayerControl {

    /**
     * Path of the current start; configurePlayer reads it to pick the probe size, so the start
     * Task assigns it before configuring a new player.
     */
    String dataSource = "";

    /**
     * True from the beginning of startPreview until its wait loop ends; stopPlayback waits on it.
     */
    volatile boolean preparing = false;
    /**
     * Starts true, so a stop before any start returns at once; startPreview clears it and
     * stopPlayback sets it again, so repeated stops do nothing.
     */
    volatile boolean stopped = true;
    /**
     * Set by the info listener on the first rendering-start event so EVENT_OUTPUT fires once per
     * playback; startPreview polls it and stopPlayback clears it.
     */
    private volatile boolean firstFrameShown = false;
    /**
     * Picture-queue bounds read only by configurePlayer, which runs only for a newly created
     * player, so changes reach the next player; the total queue size is twice the maximum, 20 with
     * these defaults.
     */
    private int minPictqSize = 3;
    private int maxPictqSize = 10;
    private boolean videoSizeReady;
    /**
     * Exists from the first start Task until releasePlayer nulls it; a stop always releases it, so
     * every later start builds and configures a fresh one.
     */
    private IjkMediaPlayer player;
    private Surface surface;
   

    /**
     * creator
     *
     * @param textureView Video Render context view
     */
    public PreviewPlayer(TextureView textureView, Context context) {
        super(textureView, context);
        // With probing off, configurePlayer passes 0 for find_stream_info unless a caller changes
        // the flag before the player is created.
        this.findStreamInfo = false;
    }

    /**
     * stop and release player
     */
    @Override
    public synchronized void stopPlayback() {

        // Also makes a stop after a failed start harmless, since the error path and callers may
        // both stop.
        if (stopped) {
            return;
        }
        Logger.i("IjkPreviewPlayer", "... start to stop!!");

        // Polls every 50 ms for at most 5000 ms, that is 100 polls, while a start is still marked
        // as preparing; because startPreview holds this lock until it clears the flag, the loop
        // usually ends at once.
        int spentTime = 0;
        int maxWaitTime = 5 * 1000;
        while (spentTime < maxWaitTime && preparing) {
            ThreadUtils.sleep(50);
            spentTime += 50;
        }

        // After a timeout the stop still goes ahead.
        if (spentTime >= maxWaitTime) {
            Logger.w("IjkPreviewPlayer", "full start timeout");
        }

        
        // Zeroing the aligned size makes captureFrame return null until a new size is reported.
        preparing = false;
        status = PlayerState.PLAYER_STOP;
        firstFrameShown = false;
        alignedWidth = 0;
        alignedHeight = 0;
        if (player != null) {

            player.stop();
        }
        // Set before release so a stop racing in from another thread returns early instead of
        // releasing twice.
        stopped = true;

        releasePlayer();
        Logger.i("IjkPreviewPlayer", "stopped.");
        // The lock is still held here. A start or startPreview waiting on this object starts no
        // earlier than 500 ms after release.
        ThreadUtils.sleep(500);
    }

    /**
     * get video current frame bitmap
     *
     * @return video frame bitmap
     */
    public Bitmap captureFrame() {
        // Returns null until a video size report or texture size change has set the aligned
        // dimensions; the bitmap itself comes from the TextureView at its current size.
        if (textureView == null || alignedWidth <= 0 || alignedHeight <= 0) {
            return null;
        } else {
            return textureView.getBitmap();
        }
    }

   
    void bindSurface() {
        // Registers the listener so a texture created later is bound in onSurfaceTextureAvailable;
        // a texture that is already available gets no such callback, so it is bound right here.
        status = PlayerState.PLAYER_IDLE;
        textureView.setSurfaceTextureListener(surfaceListener);
        if (player != null && textureView.isAvailable()) {
            surface = new Surface(textureView.getSurfaceTexture());
            player.setSurface(surface);
        }
    }


    private void initPlayer() {
        Logger.i("IjkPreviewPlayer", "init media player.");
        // Runs only when no player exists; configurePlayer must follow, because options apply to
        // the player before prepareAsync.
        player = new IjkMediaPlayer();
        // Paired with native_profileEnd in releasePlayer.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        player.setLogEnabled(false);
        bindSurface();
        player.setOnVideoSizeChangedListener(videoSizeListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        // Zero volume on both channels keeps the preview silent alongside the "an" option.
        player.setVolume(0, 0);

    }


    private void configurePlayer(IjkMediaPlayer player) {
        // hardware decoding on or off
        if (hardwareDecode) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        }
        else {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 0);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        }

        // Any source starting with "http", in any case and so also https, gets a 2048000-byte
        // probe size; files and other schemes get 102400.
        if (!StringUtils.isEmpty(dataSource) && dataSource.toLowerCase().startsWith("http")) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "formatprobesize", 2048000);
        } else {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "formatprobesize", 102400);
        }

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5L);
        // RTSP runs over TCP or UDP according to tcpTransport.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", tcpTransport ? "tcp" : "udp");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "stimeout", "5000000");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "protocol_whitelist", "file,udp,tcp,http,rtp");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-_es2");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 2 * 1024 * 1024L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 5L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 16L);


        /*
         * Add AV Sync core configures.
         */
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 60L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024 * 1024L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 3 * 1000 * 1000L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "sync", "ext");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "find_stream_info", findStreamInfo ? 1L : 0L);

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);

        // With the defaults, min 3 and max 10, this sets a queue size of 20.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-pictq-size", maxPictqSize * 2);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-pictq-size-min", minPictqSize);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-pictq-size-max", maxPictqSize);



        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an", 1);

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "preview", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "low_delay", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "keyframe_start", 1L);
        // Whether a teardown is sent depends on sendTeardown, read once when the player is
        // configured.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "send_teardown", sendTeardown ? 1L : 0L);
    }


    private IjkMediaPlayer.OnErrorListener errorListener = new IjkMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Logger.w("IjkPreviewPlayer", "player err:" + what + ",extra:" + extra);
            // Setting the error state at once ends the startPreview wait loop with -1.
            status = PlayerState.PLAYER_ERR;
            // Runs on a new Task because stopPlayback takes this object's lock, which a running
            // startPreview may hold, and then sleeps 500 ms; the error event with err_type 1 is
            // posted only after the stop has finished.
            new Task("stop") {
                @Override
                public void vrun() {
                    stopPlayback();
                    Bundle bundle = new Bundle();
                    bundle.putInt("err_type", 1);
                    EventHandler.getInstance().callback(AbsPlayer.EVENT_ERROR, bundle);
                }
            }.start();


            return false;
        }
    };

    private IjkMediaPlayer.OnPreparedListener preparedListener = new IjkMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            Logger.i("IjkPreviewPlayer", "onPrepared...");
            // No start call is made here; configurePlayer sets start-on-prepared so playback
            // starts by itself.
            status = PlayerState.PLAYER_PREPARED;

        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int widthAspectRatio, int heightAspectRatio) {
            Logger.i("IjkPreviewPlayer", "[onVideoSizeChanged]player vvideo width(" + width + ") or height(" + height + ")");
            // Reports with a zero or negative dimension are logged and ignored.
            if (width > 0 && height > 0) {

                videoHeight = height;
                videoWidth = width;
                // Rounds each dimension up to a multiple of 8, so 1918 gives 1918 + (8 - 6) = 1920
                // and 1080 stays 1080.
                alignedWidth = videoWidth + (videoWidth % 8 == 0 ? 0 : (8 - (videoWidth % 8)));
                alignedHeight = videoHeight + (videoHeight % 8 == 0 ? 0 : (8 - (videoHeight % 8)));
                videoSizeReady = true;
                applyVideoSize();
            }
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            Logger.i("IjkPreviewPlayer", "[onCompletion]player onCompletioned.");
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IjkMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            Logger.i("IjkPreviewPlayer", "[onInfo]onInfo:what:" + what + ",extra:" + extra);
            if (what == IjkMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                Logger.i("IjkPreviewPlayer", "media buffering start...");
            } else if (what == IjkMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                Logger.i("IjkPreviewPlayer", "media buffering end,curStatus:" + status);

            } else if (what == IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Logger.d("IjkPreviewPlayer", "media video out...");

                // Only the first rendering start per playback posts EVENT_OUTPUT; startPreview
                // sees the flag on its next 300 ms poll and returns 0.
                if (!firstFrameShown) {
                    firstFrameShown = true;
                    EventHandler.getInstance().callback(AbsPlayer.EVENT_OUTPUT, null);
                }

            }
            return false;
        }
    };

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

            Logger.i("IjkPreviewPlayer", "[onSurfaceTextureAvailable] width:" + width + ",height:" + height);

            // Without a player the texture is bound later by bindSurface during initPlayer.
            if (player != null) {

                surface = new Surface(surfaceTexture);
                player.setSurface(surface);
            }

        }

        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Stopping may wait for a start in progress, so it runs off the UI thread; the texture
            // is released once the player no longer draws into it.
            new Task("destroy") {
                @Override
                public void vrun() {
                    destroy();
                    surfaceTexture.release();
                }
            }.start();
            // Returning false keeps the TextureView from releasing the texture itself; the Task
            // releases it after destroy.
            return false;
        }

        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            Logger.i("IjkPreviewPlayer", "[onSurfaceTextureSizeChanged] width:" + width + ",height:" + height);
            // Before any video size is known, the view size serves as the aligned size so
            // captureFrame can work.
            if (alignedWidth == 0) {
                alignedWidth = width;
                alignedHeight = height;
            }
            // Zero sizes leave the stored video size alone.
            if (width == 0 || height == 0) return;
            // The view size is stored as the video size and reapplied only when it differs from
            // the stored values.
            if (videoWidth != width || videoHeight != height) {
                videoWidth = width;
                videoHeight = height;
                applyVideoSize();
            }
        }

        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * Can run twice per stop, from stopPlayback and destroy; the second call finds no player and
     * only sets the end status.
     */
    private synchronized void releasePlayer() {
        Logger.i("IjkPreviewPlayer", "release:");
        if (player != null) {
            try {
                IjkMediaPlayer.native_profileEnd();
                player.release();
            } catch (Exception e) {
                Logger.e("IjkPreviewPlayer", e);
            } finally {
                // Cleared in finally so a failed native release still lets the next start create a
                // new player.
                player = null;
            }
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        status = PlayerState.PLAYER_END;
    }

    /**
     * play network or local file
     *
     * @param path the path of file to be played or URL of network file
     * @return 0 - play success ,other - failed
     */
    @Override
    public synchronized int start(String path, int playmode) {
        // Delegates with isSmooth set to true and returns the startPreview result unchanged.
        return startPreview(path, playmode, true);
    }


    /**
     * play network RTSP URL or local file
     *
     * @param path the path of file to be played or URL of network file
     * @return 0 - play success ,other - failed
     */
    @SuppressWarnings("deprecation")
    public synchronized int startPreview(final String path, final int playmode, boolean isSmooth) {
        Logger.i("IjkPreviewPlayer", "setMediaPath:" + path + ", tcp:" + tcpTransport + ",isFindStreamInfo:" + findStreamInfo + ",isHwDecode:" + hardwareDecode + ",isMirrored:" + mirrored);

        // Both flags are set before the Task starts, so a stop arriving during preparation waits
        // instead of returning early.
        preparing = true;
        stopped = false;

        new Task("ijk_preview_playing") {
            @Override
            public void vrun() {
                try {

                    dataSource = path;
                    // After any stop the player is null here, so each start after a stop builds
                    // and configures a new one.
                    if (player == null) {
                        
                        initPlayer();
                        configurePlayer(player);
                    }

                    player.setDataSource(path);
                    player.prepareAsync();
                    status = PlayerState.PLAYER_PREPARING;
                } catch (Exception e) {
                    Logger.e("IjkPreviewPlayer", e);
                    status = PlayerState.PLAYER_ERR;
                    new Task("stop") {
                        @Override
                        public void vrun() {
                            stopPlayback();
                            Bundle bundle = new Bundle();
                            bundle.putInt("err_type", 1);
                            EventHandler.getInstance().callback(AbsPlayer.EVENT_ERROR, bundle);
                        }
                    }.start();
                }

            }
        }.start();

        // Polls every 300 ms up to 8000 ms; 26 polls reach 7800 ms and the 27th reaches 8100 ms,
        // which ends the loop.
        int spentTime = 0;
        int maxTime = 8 * 1000;
        //等待预览帧的长度
        while (spentTime < maxTime && !firstFrameShown && status != PlayerState.PLAYER_ERR) {

            ThreadUtils.sleep(300);
            spentTime += 300;
            Logger.i("IjkPreviewPlayer", "wait preview first frame show: " + spentTime);
        }
        // Clearing the flag here lets a waiting stopPlayback go ahead.
        preparing = false;
        // Returns -1 on a timeout or error, and 0 once the first frame has rendered within the
        // limit.
        if (spentTime >= maxTime || status == PlayerState.PLAYER_ERR) {
            Logger.w("IjkPreviewPlayer", "wait preview first frame show timeout " + maxTime / 1000 + "s"
                    + " or  curStatus is:" + status);
            return -1;
        }

        return 0;
    }

    @Override
    public boolean isMirrorable() {
        return true;
    }

    @Override
    public boolean isHardwareDecodeEnabled() {
        return false;
    }

    @Override
    public void setPictqSize(int maxPictq, int minPictq) {

        // Takes effect only when the next player is configured.
        maxPictqSize = maxPictq;
        minPictqSize = minPictq;
    }

    @Override
    public void setAspectMode(int mode) {

    }

    @Override
    public void setDisplayMode(int mode) {

    }

    @Override
    public void destroy() {
        Logger.i("IjkPreviewPlayer", "destroy...");
        // stopPlayback returns early when already stopped, so releasePlayer is called again to
        // release the player in that case too.
        stopPlayback();
        releasePlayer();
        Logger.i("IjkPreviewPlayer", "destroyed");

    }

    @Override
    public void applyRotation() {
        super.applyRotation();
        // A 180-degree turn about the Y axis mirrors the view horizontally.
        textureView.setRotationY(mirrored ? 180 : 0);

    }
}
