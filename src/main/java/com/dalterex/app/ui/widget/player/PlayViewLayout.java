/*
 * Wires the inflated texture view, cover image and controller together, and sizes the video inside
 * a box. updateLayout derives the box from the page size and orientation. fitVideo, which runs
 * again whenever the player reports a video size, letterboxes the video's aspect ratio inside that
 * box. decodeState is reset on start, stop and decoder switch, set to decoding on prepare and set
 * to failed on error. switchDecodeMode replaces the PlayerLib instance only when switching between
 * MJPEG and the platform player.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

import app.core.util.Logger;
import app.player.MjpegPlayer;

/**
 * Video page with one player (root of layout video_listitem_pager).
 */
public class PlayViewLayout extends AbsPlayView {
    public static final int MODE_SW = 3, MODE_HW = 4, MODE_MJPEG = 11;

    public TextureView textureView;
    public ImageView coverView;
    public PlayerLib playerLib;
    /** 3 software, 4 hardware, 11 MJPEG stream. */
    public int decodeMode = MODE_HW;
    /** 0 idle, 1 decoding, 2 failed. */
    public int decodeState;
    /** True when the video is read as a live stream (no seeking). */
    public boolean streamDecode;
    public boolean cacheParentLayout;
    public boolean playLoop;
    public int boxWidth, boxHeight;

    public PlayViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textureView = findViewById(R.id.play_texture_view);
        coverView = findViewById(R.id.iv_play_cover);
        controller = findViewById(R.id.play_controller_layout);
        // Pinches on the controller scale the texture view.
        controller.zoomTarget = textureView;
        playerLib = new PlayerLib(textureView, this);
    }

    /** True sizes the video against the pager's current size instead of the given one. */
    public void setCacheParentLayout(boolean cache) {
        cacheParentLayout = cache;
    }

    public void setHwDecodeMode(boolean hw) {
        decodeMode = hw ? MODE_HW : MODE_SW;
    }

    public void setPlayLoop(boolean loop) {
        playLoop = loop;
        playerLib.loop = loop;
    }

    /**
     * Switches the decoder: 11 plays through an MjpegPlayer, 3 and 4 through the platform player
     * (which picks software or hardware codecs itself).
     */
    public void switchDecodeMode(int mode, Device device) {
        Logger.i("PlayViewLayout", "decode mode " + decodeMode + " -> " + mode);
        boolean wantMjpeg = mode == MODE_MJPEG;
        // Modes 3 and 4 share one PlayerLib class, so switching between them only records the new
        // mode.
        if (wantMjpeg != playerLib instanceof MjpegPlayer) {
            String url = playerLib.url;
            // The url and active flag are read before stop, which clears active. The new player
            // makes itself the texture view's listener in its constructor. It restarts the same
            // url from the beginning only if playback was running.
            boolean active = playerLib.active;
            playerLib.stop();
            playerLib = wantMjpeg ? new MjpegPlayer(textureView, this) : new PlayerLib(textureView, this);
            playerLib.loop = playLoop;
            if (wantMjpeg) {
                ((MjpegPlayer) playerLib).device = device;
            }
            // Without this the controller's buttons and seek bar would still drive the stopped
            // instance.
            controller.setPlayerLib(playerLib);
            if (active && url != null) {
                playerLib.play(url, 0);
            }
        }
        decodeMode = mode;
        decodeState = 0;
    }

    /** Shows the thumbnail over the page until the video plays. */
    public void setPlaybackCover(String url, String thumbPath, boolean show) {
        // Storing the url here is what lets reloadTrack find the track of this video.
        remoteUrl = url;
        if (thumbPath != null) {
            Glide.with(coverView).load(thumbPath).into(coverView);
        }
        coverView.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void startPlay(String url, long beginMs, Object extra) {
        decodeState = 0;
        controller.onPlayStart();
        playerLib.play(url, beginMs);
    }

    @Override
    public void stopPlay() {
        playerLib.stop();
        decodeState = 0;
        controller.onPlayerStopped();
    }

    @Override
    public void onPlayerPrepared(PlayerLib player) {
        decodeState = 1;
        // The cover hides only once the player is prepared, not when play is requested.
        coverView.setVisibility(GONE);
        super.onPlayerPrepared(player);
    }

    @Override
    public void onPlayerError(PlayerLib player, int what) {
        decodeState = 2;
        super.onPlayerError(player, what);
    }

    @Override
    public void onVideoSize(PlayerLib player) {
        fitVideo();
    }

    @Override
    public void updateLayout(boolean portrait, int w, int h) {
        View parent = (View) getParent();
        // The parent's size is used only after it has been measured; a width of 0 means it has not
        // been.
        if (cacheParentLayout && parent != null && parent.getWidth() > 0) {
            w = parent.getWidth();
            h = parent.getHeight();
        }
        boxWidth = w;
        // In portrait the box is at most 16:9 of the width; for example, 1080 by 1920 gives a box
        // of 1080 by 607. Landscape uses the full height.
        boxHeight = portrait ? Math.min(h, w * 9 / 16) : h;
        fitVideo();
    }

    /** Largest size of the video's aspect ratio inside the box, centred. */
    public void fitVideo() {
        // There is nothing to size before updateLayout has set a box.
        if (boxWidth <= 0) {
            return;
        }
        int w = boxWidth, h = boxHeight;
        if (playerLib.videoWidth > 0 && playerLib.videoHeight > 0) {
            // Aspect ratios are compared by cross-multiplying in long, which avoids both division
            // and int overflow. For example, a 1000 by 1000 box with a 1920 by 1080 video takes
            // the else branch and gives 1000 by 562. Until a video size is known, the video fills
            // the box.
            if ((long) w * playerLib.videoHeight > (long) h * playerLib.videoWidth) {
                w = h * playerLib.videoWidth / playerLib.videoHeight;
            } else {
                h = w * playerLib.videoHeight / playerLib.videoWidth;
            }
        }
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        lp.addRule(CENTER_IN_PARENT);
        textureView.setLayoutParams(lp);
        // The cover gets the same size so the thumbnail covers exactly the video area.
        ViewGroup.LayoutParams clp = coverView.getLayoutParams();
        clp.width = w;
        clp.height = h;
        coverView.setLayoutParams(clp);
    }
}
