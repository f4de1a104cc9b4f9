/*
 * Subclasses own the surfaces and one or more PlayerLib instances. Each PlayerLib reports prepare,
 * completion, error and video size back to its owning view, whose default handlers tell the
 * controller first and then playListener. PlayerLib wraps a platform MediaPlayer that can only
 * open once a Surface exists, so play records the request and onSurfaceTextureAvailable completes
 * it if the surface arrives later. The prepared flag gates every query and control call.
 * reloadTrack loads a track file line by line into the controller for its OSD.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.core.util.Logger;
import app.util.BitmapSaver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the video pagers: player surface(s) with a SimplePlayerControllerLayout on top.
 */
public abstract class AbsPlayView extends RelativeLayout {
    private static final String TAG = "AbsPlayView";

    /** Receives the playback state of the page. */
    public interface PlayListener {
        void onPrepared(AbsPlayView view);

        void onCompleted(AbsPlayView view);

        void onError(AbsPlayView view, int what);
    }

    public SimplePlayerControllerLayout controller;
    public PlayListener playListener;
    /** Camera path of the video shown, for its GPS track; null for local files. */
    public String remoteUrl;

    public AbsPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void updateLayout(boolean portrait, int w, int h);

    public abstract void startPlay(String url, long beginMs, Object extra);

    public abstract void stopPlay();

    /**
     * Reloads the GPS track of the shown camera video; the controller's OSD shows the fix for the
     * playback time.
     */
    public void reloadTrack() {
        // For local files, or before a controller is set, nothing is loaded and the controller
        // keeps its previous track lines.
        if (remoteUrl == null || controller == null) {
            return;
        }
        Device device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        // With no connected camera the track cannot be located, and the old lines are kept as
        // well.
        if (device == null) {
            return;
        }
        VTrack track = VTrack.newVTrack(device, remoteUrl, 0, 0);
        List<String> lines = new ArrayList<>();
        // A missing track file still reaches the controller, as an empty list. If an IOException
        // stops the read, the lines read before it are kept and passed on.
        if (track.exist()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(track.localUrl))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                Logger.e(TAG, e);
            }
        }
        controller.setTrackLines(lines);
    }

    public void onPlayerPrepared(PlayerLib player) {
        if (controller != null) {
            controller.onPlayerPrepared();
        }
        if (playListener != null) {
            playListener.onPrepared(this);
        }
    }

    public void onPlayerCompleted(PlayerLib player) {
        if (controller != null) {
            controller.onPlayerStopped();
        }
        if (playListener != null) {
            playListener.onCompleted(this);
        }
    }

    public void onPlayerError(PlayerLib player, int what) {
        Logger.w(TAG, "player error " + what + " on " + player.url);
        if (controller != null) {
            controller.onPlayerStopped();
        }
        if (playListener != null) {
            playListener.onError(this, what);
        }
    }

    /** The video size became known. */
    public void onVideoSize(PlayerLib player) {
        // The base class only asks for a new layout pass. Subclasses that size the surface from
        // videoWidth and videoHeight override this.
        requestLayout();
    }

    /**
     * Player drawing into a TextureView, on the platform MediaPlayer.
     */
    public static class PlayerLib implements TextureView.SurfaceTextureListener {
        public final TextureView textureView;
        public final AbsPlayView owner;
        public MediaPlayer mediaPlayer;
        public Surface surface;
        public String url;
        public long beginMs;
        public boolean loop;
        public boolean muted;
        /**
         * Set in the prepared callback and cleared by stop. MediaPlayer calls made before
         * preparation finishes are in an illegal state, so every getter and control checks this
         * flag.
         */
        public boolean prepared;
        /** True from play/resume until stop: a new surface then restarts the video. */
        public boolean active;
        public int videoWidth, videoHeight;

        public PlayerLib(TextureView textureView, AbsPlayView owner) {
            this.textureView = textureView;
            this.owner = owner;
            // Registering first and then checking isAvailable covers both orders. A texture that
            // already exists never fires onSurfaceTextureAvailable, so its Surface is made here.
            textureView.setSurfaceTextureListener(this);
            if (textureView.isAvailable()) {
                surface = new Surface(textureView.getSurfaceTexture());
            }
        }

        /** Plays url from beginMs (-1 or 0 = start); begins once the surface exists. */
        public void play(String url, long beginMs) {
            // Releases any previous player first, so each PlayerLib has at most one MediaPlayer.
            // The url and beginMs are stored before the surface check so that
            // onSurfaceTextureAvailable can open them later.
            stop();
            this.url = url;
            this.beginMs = beginMs;
            active = true;
            if (surface != null) {
                open();
            }
        }

        public void open() {
            // The field is set before setup so that stop can release a player that is still
            // preparing.
            MediaPlayer mp = new MediaPlayer();
            mediaPlayer = mp;
            try {
                mp.setSurface(surface);
                mp.setLooping(loop);
                if (muted) {
                    mp.setVolume(0f, 0f);
                }
                // Listeners are attached before prepareAsync so none of the callbacks can be
                // missed. A beginMs of 0 or -1 starts from the beginning without a seek.
                mp.setOnPreparedListener(p -> {
                    prepared = true;
                    if (beginMs > 0) {
                        p.seekTo((int) beginMs);
                    }
                    p.start();
                    owner.onPlayerPrepared(this);
                });
                mp.setOnVideoSizeChangedListener((p, w, h) -> {
                    videoWidth = w;
                    videoHeight = h;
                    owner.onVideoSize(this);
                });
                mp.setOnCompletionListener(p -> owner.onPlayerCompleted(this));
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                mp.setOnErrorListener((p, what, extra) -> {
                    owner.onPlayerError(this, what);
                    return true;
                });
                mp.setDataSource(url);
                mp.prepareAsync();
            } catch (Exception e) {
                Logger.e(TAG, e);
                owner.onPlayerError(this, -1);
            }
        }

        public boolean isPlaying() {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        }

        public void pause() {
            if (isPlaying()) {
                mediaPlayer.pause();
            }
        }

        /** Continues a paused video, or plays the last URL again after a stop. */
        public void resume() {
            // A player that is still preparing is left alone, because it starts itself in the
            // prepared callback.
            if (mediaPlayer != null && prepared) {
                mediaPlayer.start();
            } else if (mediaPlayer == null && url != null) {
                beginMs = 0;
                active = true;
                if (surface != null) {
                    open();
                }
            }
        }

        public void seekTo(long ms) {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.seekTo((int) ms);
            }
        }

        public long getDuration() {
            return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
        }

        public long getCurrentPosition() {
            return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
        }

        public void stop() {
            // The flags are cleared before release so a surface that arrives afterwards does not
            // reopen the video.
            prepared = false;
            active = false;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
                mediaPlayer = null;
            }
        }

        /** Saves the frame on screen as a JPEG file. */
        public boolean snapshot(String path) {
            // getBitmap gives null while the TextureView has no surface.
            Bitmap frame = textureView.getBitmap();
            // The position is passed in whole seconds; for example, 12500 ms becomes 12.
            if (frame == null && url != null) {
                // nothing drawn on the view yet: the key frame at the position, from the file
                frame = BitmapSaver.fetchFrame(url, (int) (getCurrentPosition() / 1000));
            }
            if (frame == null) {
                return false;
            }
            boolean saved = BitmapSaver.save(frame, path);
            // The frame is recycled whether or not the save succeeded, so the caller gets only the
            // result flag.
            frame.recycle();
            return saved;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
            surface = new Surface(st);
            // Opens only when play or resume asked for playback while no surface existed and no
            // player is open yet.
            if (active && mediaPlayer == null) {
                open();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
            // The player must stop before its Surface is released. Returning true lets the
            // TextureView release the SurfaceTexture itself.
            stop();
            if (surface != null) {
                surface.release();
                surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture st) {
        }
    }
}
