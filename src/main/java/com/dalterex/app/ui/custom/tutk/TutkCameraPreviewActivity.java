/*
 * Shows the live picture of the camera device from CameraService.getStickDevice. A
 * PreviewPresenter drives the player: playback starts on every resume and stops on every pause,
 * each on a background Task, with the presenter's player handler added to the shared EventHandler
 * for exactly that span. The player callbacks switch between the loading and error views and
 * resize the picture to the media layout.
 */
package com.dalterex.app.ui.custom.tutk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;
import com.dalterex.libs.player.EventHandler;

import app.core.util.Logger;
import lib.shared.app.core.player.PlayerFactory;
import lib.shared.app.ui.preview.presenter.PreviewPresenter;
import lib.shared.common.media.player.AbsPlayer;
import sdk.common.util.Task;

/**
 * Live picture of the connected devType 11 camera (the stick device).
 */
public class TutkCameraPreviewActivity extends AbsPlayerUiActivity<PreviewPresenter> {
    public Device device;
    public AbsPlayer player;
    public PreviewPresenter presenter;
    public View loadingView;
    public TextView errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutk_preview);
        // With no device the page closes and presenter stays null; the lifecycle methods below
        // check for that.
        device = DalterexSDK.getModule(CameraService.class).getStickDevice();
        if (device == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(device.deviceName);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        loadingView = findViewById(R.id.pb_tutk_loading);
        errorView = findViewById(R.id.tv_tutk_error);
        player = PlayerFactory.create(findViewById(R.id.tutk_texture_view), this, 10);
        // Keeps the picture's aspect ratio when it is resized.
        player.keepAspect = true;
        presenter = new PreviewPresenter(this, player, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter == null) {
            return;
        }
        // The handler is added before play starts, so events from the new stream reach the
        // presenter.
        EventHandler.getInstance().addHandler(presenter.playerHandler);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // play runs on a background Task, not on the main thread.
        new Task("tutk_preview") {
            @Override
            public void vrun() {
                presenter.play(device);
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter == null) {
            return;
        }
        // The handler is removed before stopping, so events raised while the stream stops are no
        // longer delivered.
        EventHandler.getInstance().removeHandler(presenter.playerHandler);
        new Task("tutk_stop") {
            @Override
            public void vrun() {
                presenter.stop();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Releases the presenter before the base onDestroy clears the pending main-thread
            // runs.
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View media = findViewById(R.id.tutk_media_layout);
        // Posted so the sizes are read after the media layout has been laid out for the new
        // orientation.
        media.post(() -> presenter.resize(media.getWidth(), media.getHeight(), isPortrait()));
    }

    @Override
    public AbsPlayer getPlayer() {
        return player;
    }

    @Override
    public void onPlayerOutput() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        View media = findViewById(R.id.tutk_media_layout);
        // The first frame fits the picture to the media layout's current size and orientation.
        presenter.resize(media.getWidth(), media.getHeight(), isPortrait());
    }

    @Override
    public void onPlayerError(int code) {
        Logger.w(TAG, "preview error " + code);
        loadingView.setVisibility(View.GONE);
        // Any error code hides the spinner and shows the error text; the code itself is only
        // logged.
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayerBuffering(int cache) {
        // Buffering shows the spinner again; it hides on the next output or error.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayerEnd(String fileName) {
        Logger.i(TAG, "preview ended " + fileName);
    }
}
