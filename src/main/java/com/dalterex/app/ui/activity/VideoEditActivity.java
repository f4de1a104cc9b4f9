/*
 * Loads a video's path and length from the intent, reads the length from the file when the extra
 * is missing, and closes at once if no positive length is found. Both sliders share one listener:
 * it seeks the player during drags, refreshes the range label, pauses playback while a finger is
 * down and resumes from the start slider afterwards. Save checks the clip length against the
 * bounds, cuts the clip on a background task, and then, back in the task's result callback,
 * registers the file and leaves the screen. The saving flag keeps a second cut from starting while
 * one runs.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.core.common.base.util.task.BaseTask;
import app.launch.ReportLauncher;
import app.util.FileUtils;
import app.util.StringUtils;
import app.util.VideoUtils;
import sdk.core.app.base.decode.frame.FrameGenerator;

import java.util.Collections;

/**
 * Cuts a clip out of a phone video ("key_src_video_path", "key_video_duration" ms): two sliders
 * pick start and end, the clip must last "key_min_duration" to "key_max_duration" seconds (1 s to
 * the whole video when absent). Save writes the clip into the phone album; for a report
 * ("launch_type" 1) the report page opens with it.
 */
public class VideoEditActivity extends BaseActivity {
    public String srcPath;
    public int launchType;
    /**
     * All three bounds are in milliseconds; durationMs also becomes both sliders' maximum, so
     * slider progress is a millisecond position.
     */
    public long durationMs;
    public long minMs;
    public long maxMs;
    public VideoView videoView;
    public SeekBar startBar, endBar;
    public TextView rangeText;
    /**
     * True from the start of a cut until its result arrives; it makes repeated taps on Save do
     * nothing.
     */
    public boolean saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        srcPath = getIntent().getStringExtra("key_src_video_path");
        launchType = getIntent().getIntExtra("launch_type", 0);
        durationMs = getIntent().getLongExtra("key_video_duration", 0);
        // A missing or zero extra falls back to reading the duration from the file itself.
        if (durationMs <= 0) {
            durationMs = VideoUtils.getVideoDuration(srcPath);
        }
        if (durationMs <= 0) {
            showToast(R.string.file_unreadable);
            finish();
            return;
        }
        int min = getIntent().getIntExtra("key_min_duration", 0);
        int max = getIntent().getIntExtra("key_max_duration", 0);
        // Example: key_min_duration 3 on a 10 000 ms video gives 3000; when it is absent the
        // default is 1000, still clamped to the duration, so a 600 ms video gives 600.
        minMs = Math.min(min > 0 ? min * 1000L : 1000L, durationMs);
        // Example: max 30 on a 10 000 ms video gives min(30000, 10000) = 10000; max 2 with min 5
        // gives 5000, because the outer max keeps maxMs at or above minMs.
        maxMs = max > 0 ? Math.max(minMs, Math.min(max * 1000L, durationMs)) : durationMs;

        ((TextView) findViewById(R.id.tv_title)).setText(FileUtils.getFileName(srcPath));
        TextView save = findViewById(R.id.tv_action);
        save.setText(R.string.save);
        save.setOnClickListener(v -> save());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        rangeText = findViewById(R.id.tv_clip_range);
        videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(srcPath);
        startBar = findViewById(R.id.sb_clip_start);
        endBar = findViewById(R.id.sb_clip_end);
        startBar.setMax((int) durationMs);
        endBar.setMax((int) durationMs);
        // The start slider stays at 0, so the first range is 0 to maxMs, whose length already lies
        // inside the bounds.
        endBar.setProgress((int) maxMs);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags move the video frame; the label is refreshed on every change.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // After a drag on either slider, playback restarts from the clip's start.
                videoView.seekTo(startBar.getProgress());
                videoView.start();
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        showRange();
        videoView.start();
    }

    public final void showRange() {
        // The sliders move independently, so end can sit before start; the label then shows a
        // length of 0, and save rejects the clip because its length is below minMs.
        long length = endBar.getProgress() - startBar.getProgress();
        rangeText.setText(StringUtils.formatDuration(startBar.getProgress()) + " - "
                + StringUtils.formatDuration(endBar.getProgress()) + " (" + StringUtils.formatDuration(Math.max(0, length)) + ")");
    }

    public final void save() {
        final long start = startBar.getProgress();
        final long end = endBar.getProgress();
        // The message shows the bounds in whole seconds through integer division, so 1500 ms
        // appears as 1.
        if (end - start < minMs || end - start > maxMs) {
            showToast(getString(R.string.clip_length, minMs / 1000, maxMs / 1000));
            return;
        }
        // Checked after the range check, so an invalid range still gets its message while a cut is
        // running.
        if (saving) {
            return;
        }
        saving = true;
        videoView.pause();
        // The millisecond timestamp keeps repeated cuts of the same video from overwriting each
        // other.
        final String dst = StorageMgr.USER_IMG_PATH + FileUtils.getBaseName(srcPath) + "_clip_" + System.currentTimeMillis() + ".mp4";
        new BaseTask<Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object param) {
                FileUtils.ensureDirExists(StorageMgr.USER_IMG_PATH);
                // Start and end are turned from milliseconds into microseconds; success needs both
                // a zero return code and a valid output file.
                return FrameGenerator.convertToMp4(srcPath, dst, start * 1000L, end * 1000L) == 0
                        && FileUtils.isFileValid(dst);
            }

            @Override
            public void onPostExecute(Boolean ok) {
                // Cleared before the destroyed check, so the flag is reset even when the screen is
                // gone.
                saving = false;
                if (isDestroyed()) {
                    return;
                }
                if (!ok) {
                    showToast(R.string.comm_msg_save_failed);
                    return;
                }
                // Registers the new file with the album service.
                DalterexSDK.getModule(AlbumService.class).localResService.newFileSave(dst);
                if (launchType == 1) {
                    ReportLauncher.startReport(VideoEditActivity.this, Collections.singletonList(dst));
                } else {
                    showToast(R.string.dialog_save_to_local_album_des);
                }
                finish();
            }
        }.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoView is still null when onCreate finished early because of an unreadable duration.
        if (videoView != null) {
            videoView.pause();
        }
    }
}
