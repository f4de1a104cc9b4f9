/*
 * Builds all controls in code over the page and drives them from one or two PlayerLib instances.
 * The main player alone sets the button icon, the seek range and the position, while play, pause
 * and seeks go to both players. A runnable posted every 500 ms refreshes the time, seek bar and
 * OSD line; onPlayStart starts it, and stop or detach removes it. The OSD picks a track line by
 * whole seconds of playback. Pinch steps scale zoomTarget and notify two listeners.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls over a video page: play/pause button, seek bar with times, an OSD line (GPS fix of the
 * playback time), an optional centre menu and pinch zoom. A tap shows or hides the controls.
 */
public class SimplePlayerControllerLayout extends PlayerControllerGestureLayout {

    /** Told when the controls (and OSD) are shown or hidden by a tap. */
    public interface OnOsdShowListener {
        void onOsdShow(boolean shown);
    }

    /**
     * The main player: it alone sets the icon, times and seek range, while the second player only
     * follows play, pause and seek.
     */
    public AbsPlayView.PlayerLib playerLib;
    public AbsPlayView.PlayerLib playerLib2;
    public LocalVideoPlayerActivity.ScaleListener scaleListener;
    public OnOsdShowListener osdShowListener;
    /** View scaled by pinches (the player surface). */
    public View zoomTarget;
    public boolean remotePlay;
    public boolean osdEnabled;
    public boolean supportShowPlayBtn = true;
    public boolean controlsShown = true;
    /**
     * True while the user drags the seek bar, so the periodic refresh does not pull the thumb
     * back.
     */
    public boolean seeking;
    /**
     * Starts empty so the OSD check works before any track is set.
     */
    public List<String> trackLines = new ArrayList<>();

    public final ImageView playBtn;
    public final ProgressBar loadingView;
    public final TextView osdText;
    public final FrameLayout centerMenu;
    public final LinearLayout bottomBar;
    public final TextView timeText;
    public final SeekBar seekBar;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself until removeCallbacks runs. updateProgress returns early without a
            // player, but the loop keeps going.
            postDelayed(this, 500);
        }
    };

    public SimplePlayerControllerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are added in this order, and later ones draw on top: OSD, centre menu, spinner,
        // play button, bottom bar.
        osdText = new TextView(context);
        osdText.setTextColor(Color.WHITE);
        osdText.setVisibility(GONE);
        addView(osdText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        centerMenu = new FrameLayout(context);
        centerMenu.setVisibility(GONE);
        addView(centerMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playBtn = new ImageView(context);
        playBtn.setImageResource(android.R.drawable.ic_media_play);
        playBtn.setOnClickListener(v -> togglePlay());
        addView(playBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        bottomBar.addView(timeText);
        seekBar = new SeekBar(context);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags update the label; the seek itself waits until the finger lifts.
                if (fromUser) {
                    timeText.setText(StringUtils.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                // Both players seek to the same position, which keeps the two pictures in step.
                for (AbsPlayView.PlayerLib p : players()) {
                    p.seekTo(bar.getProgress());
                }
            }
        });
        // Setting a click listener also makes the layout clickable, so the base onTouchEvent
        // claims single taps.
        setOnClickListener(v -> showControls(!controlsShown));
        updatePlayBtn();
    }

    public void setOnScaleListener(LocalVideoPlayerActivity.ScaleListener listener) {
        scaleListener = listener;
    }

    public void setOsdOnShowListener(OnOsdShowListener listener) {
        osdShowListener = listener;
    }

    /** Camera playback: a spinner shows until the first frame. */
    public void setRemotePlay(boolean remote) {
        remotePlay = remote;
    }

    public void setPlayerLib(AbsPlayView.PlayerLib player) {
        playerLib = player;
    }

    public void setPlayerLib2(AbsPlayView.PlayerLib player) {
        playerLib2 = player;
    }

    /** Shows the layout menuRes (0 = none) in the centre of the page. */
    public void setCenterMenu(int menuRes) {
        centerMenu.removeAllViews();
        if (menuRes != 0) {
            LayoutInflater.from(getContext()).inflate(menuRes, centerMenu, true);
        }
        // Inflating with attach set to true adds the menu into centerMenu, while 0 leaves it empty
        // and hides the frame.
        centerMenu.setVisibility(menuRes != 0 ? VISIBLE : GONE);
    }

    public void hideCenterMenu() {
        centerMenu.setVisibility(GONE);
    }

    public void initOsd(boolean enabled) {
        osdEnabled = enabled;
        // The OSD shows only when it is enabled and the controls are shown; showControls applies
        // the same rule.
        osdText.setVisibility(enabled && controlsShown ? VISIBLE : GONE);
    }

    /** False hides the play/pause button; setPlayBtnVisible can still show it. */
    public void setSupportShowPlayBtn(boolean support) {
        supportShowPlayBtn = support;
        updatePlayBtn();
    }

    public void hideSeekBar() {
        seekBar.setVisibility(GONE);
    }

    public void setPlayBtnVisible(boolean visible) {
        playBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTrackLines(List<String> lines) {
        trackLines = lines;
        updateProgress();
    }

    /** A new video starts loading. */
    public void onPlayStart() {
        loadingView.setVisibility(remotePlay ? VISIBLE : GONE);
        // Removing first keeps a single refresh loop if play starts twice.
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    public void onPlayerPrepared() {
        loadingView.setVisibility(GONE);
        // The duration is in milliseconds, matching the seek bar's progress units.
        seekBar.setMax((int) (playerLib == null ? 0 : playerLib.getDuration()));
        updatePlayBtn();
    }

    public void onPlayerStopped() {
        loadingView.setVisibility(GONE);
        removeCallbacks(progressUpdater);
        // updatePlayBtn runs first because it hides the button when the button is not supported;
        // the override below must come after it.
        updatePlayBtn();
        if (!supportShowPlayBtn) {
            // Without a play button the user could not start the video again.
            setPlayBtnVisible(true);
        }
    }

    public void togglePlay() {
        // The main player's state decides for both, so a second player in another state is brought
        // into line.
        boolean playing = playerLib != null && playerLib.isPlaying();
        for (AbsPlayView.PlayerLib p : players()) {
            if (playing) {
                p.pause();
            } else {
                p.resume();
            }
        }
        // Resuming restarts the progress loop, which stop had removed, and shows the spinner for
        // camera playback.
        if (!playing) {
            onPlayStart();
        }
        // isPlaying turns true only after the player has started, so the icon is refreshed after a
        // short delay. A reopened video refreshes it again from onPlayerPrepared.
        postDelayed(this::updatePlayBtn, 100);
    }

    public void showControls(boolean show) {
        controlsShown = show;
        bottomBar.setVisibility(show ? VISIBLE : GONE);
        osdText.setVisibility(show && osdEnabled ? VISIBLE : GONE);
        updatePlayBtn();
        if (osdShowListener != null) {
            osdShowListener.onOsdShow(show);
        }
    }

    @Override
    public void onScaleGesture(ScaleGestureDetector detector, float scale) {
        // The zoom target gets the factor first, then the ScaleListener, then the base listener
        // through super.
        if (zoomTarget != null) {
            zoomTarget.setScaleX(scale);
            zoomTarget.setScaleY(scale);
        }
        if (scaleListener != null) {
            scaleListener.onScale(scale);
        }
        super.onScaleGesture(detector, scale);
    }

    @Override
    public void onDetachedFromWindow() {
        // Stopping the loop keeps posted runnables from running on a detached view.
        removeCallbacks(progressUpdater);
        super.onDetachedFromWindow();
    }

    /**
     * A fresh list of the players that are set, main player first.
     */
    private List<AbsPlayView.PlayerLib> players() {
        List<AbsPlayView.PlayerLib> list = new ArrayList<>();
        if (playerLib != null) {
            list.add(playerLib);
        }
        if (playerLib2 != null) {
            list.add(playerLib2);
        }
        return list;
    }

    private void updatePlayBtn() {
        boolean playing = playerLib != null && playerLib.isPlaying();
        playBtn.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // The icon is set either way, but the button shows only when it is supported and the
        // controls are shown.
        playBtn.setVisibility(supportShowPlayBtn && controlsShown ? VISIBLE : GONE);
    }

    private void updateProgress() {
        if (playerLib == null) {
            return;
        }
        long pos = playerLib.getCurrentPosition();
        long duration = playerLib.getDuration();
        // While the user drags, the bar and the time label are left alone.
        if (!seeking) {
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) pos);
            timeText.setText(StringUtils.formatDuration(pos) + "/" + StringUtils.formatDuration(duration));
        }
        // Runs even while seeking, using the player's actual position. For example, position 65400
        // ms with 60 lines reads index min(65, 59) = 59, the last line. With no lines loaded, the
        // OSD keeps its last text.
        if (osdEnabled && !trackLines.isEmpty()) {
            // One track line per second of video.
            osdText.setText(trackLines.get((int) Math.min(pos / 1000, trackLines.size() - 1)));
        }
    }
}
