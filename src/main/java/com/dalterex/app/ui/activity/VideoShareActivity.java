/*
 * Reads a video path and length from the intent, shows the file name and the formatted length, and
 * starts playback immediately. The action button hands the same path to the share helper as a
 * video share, and playback is paused whenever the screen leaves the foreground.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.helper.ShareHelper;
import app.util.FileUtils;
import app.util.StringUtils;

/**
 * Plays a phone video ("key_share_video_path", "key_video_duration" ms) with a Share action that
 * opens the system share sheet.
 */
public class VideoShareActivity extends BaseActivity {
    public String videoPath;
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_share);
        videoPath = getIntent().getStringExtra("key_share_video_path");
        // Used only for the label; a missing extra shows a length of 0, since nothing here reads
        // the length from the file.
        long duration = getIntent().getLongExtra("key_video_duration", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(FileUtils.getFileName(videoPath));
        ((TextView) findViewById(R.id.tv_info)).setText(StringUtils.formatDuration(duration));
        TextView share = findViewById(R.id.tv_action);
        share.setText(R.string.share);
        share.setOnClickListener(v -> ShareHelper.getInstance().share(this, videoPath, ShareHelper.SHARE_TYPE_VIDEO));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }
}
