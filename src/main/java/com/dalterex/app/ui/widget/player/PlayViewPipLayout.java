/*
 * Drives two PlayerLib instances under one controller. The first owns the sound, the controller's
 * zoom and the prepare and completion events. The second is muted, and its prepare and completion
 * callbacks are dropped. Errors are not filtered, so a failure in either player reaches the
 * controller and playListener.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;

/**
 * Video page with two players (root of layout video_pip_listitem_pager): the main picture and
 * the second picture of a picture-in-picture video. In portrait they are stacked, in landscape
 * the second one is an inset in the corner of the first.
 */
public class PlayViewPipLayout extends AbsPlayView {
    public SimplePlayerControllerLayout controllerLayout;
    public TextureView textureViewA;
    public TextureView textureViewB;
    public PlayerLib playerLib;
    public PlayerLib playerLib2;

    public PlayViewPipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textureViewA = findViewById(R.id.play_texture_view);
        textureViewB = findViewById(R.id.play_texture_view2);
        // Both fields refer to the same controller.
        controller = controllerLayout = findViewById(R.id.play_controller_layout);
        controller.zoomTarget = textureViewA;
        playerLib = new PlayerLib(textureViewA, this);
        playerLib2 = new PlayerLib(textureViewB, this);
        playerLib2.muted = true;
    }

    public void play(VVideo video) {
        startPlay(video.getLocalUrl(), 0, video);
    }

    @Override
    public void startPlay(String url, long beginMs, Object extra) {
        controller.onPlayStart();
        playerLib.play(url, beginMs);
        // the second picture is the rear video recorded with this one
        VVideo twin = extra instanceof VVideo ? DalterexSDK.getModule(AlbumService.class).localResService.findTwin((VVideo) extra) : null;
        // Without a VVideo extra or a found twin, the second player plays the same file as the
        // first.
        playerLib2.play(twin != null ? twin.getLocalUrl() : url, beginMs);
    }

    @Override
    public void stopPlay() {
        playerLib.stop();
        playerLib2.stop();
        controller.onPlayerStopped();
    }

    @Override
    public void onPlayerPrepared(PlayerLib player) {
        // The controller follows the main player; the second one plays along.
        if (player == playerLib) {
            super.onPlayerPrepared(player);
        }
    }

    @Override
    public void onPlayerCompleted(PlayerLib player) {
        if (player == playerLib) {
            super.onPlayerCompleted(player);
        }
    }

    @Override
    public void updateLayout(boolean portrait, int w, int h) {
        // One 16:9 picture height from the width; for example, 1080 gives 607.
        int pictureH = w * 9 / 16;
        LayoutParams a = (LayoutParams) textureViewA.getLayoutParams();
        LayoutParams b = (LayoutParams) textureViewB.getLayoutParams();
        // The layout params are reused between calls, so rules from the other orientation are
        // removed first; otherwise they would stay active.
        a.removeRule(ALIGN_PARENT_BOTTOM);
        b.removeRule(ALIGN_PARENT_END);
        b.removeRule(ALIGN_PARENT_BOTTOM);
        b.removeRule(BELOW);
        if (portrait) {
            a.width = b.width = w;
            // The height h is not used in portrait, where the two pictures stack to twice the 16:9
            // height.
            a.height = b.height = pictureH;
            b.addRule(BELOW, R.id.play_texture_view);
        } else {
            a.width = LayoutParams.MATCH_PARENT;
            a.height = LayoutParams.MATCH_PARENT;
            b.width = w / 4;
            // The division happens first; for example, width 1920 gives 480 and then 270.
            b.height = w / 4 * 9 / 16;
            b.addRule(ALIGN_PARENT_END);
            b.addRule(ALIGN_PARENT_BOTTOM);
        }
        textureViewA.setLayoutParams(a);
        textureViewB.setLayoutParams(b);
    }
}
