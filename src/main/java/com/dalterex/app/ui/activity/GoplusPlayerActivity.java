/*
 * Plays a GoPlus camera's recordings one at a time from a private copy of the remote download
 * list, starting at the intent's position. play() asks the camera, on a background task, to start
 * playback of the current file, then on the UI thread points the VideoView at the device's live
 * stream URL. Deleting drops the current entry from the copy, clamps the index and calls play()
 * again, or closes the player when nothing is left. onDestroy stops both the view and, on its own
 * task, the camera playback.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.device.util.playback.PlaybackControl;
import app.task.DeleteGoplusFileTask;
import sdk.common.util.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Player of a GoPlus camera's recordings (RemoteResService.tmpDownFileList, "img_pos"): the camera
 * is told to play the file back and the video comes on its live stream URL. Delete removes the
 * file from the camera and moves on to the next one.
 */
public class GoplusPlayerActivity extends BaseActivity {
    public AlbumService albumService;
    public Device device;
    public List<RemoteFile> files;
    public int currentIndex;
    public VideoView videoView;
    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_share);
        albumService = DalterexSDK.getModule(AlbumService.class);
        device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        // Copied so that removing entries in onFileDeleted leaves the service's list untouched.
        files = new ArrayList<>(albumService.remoteResService.tmpDownFileList);
        currentIndex = getIntent().getIntExtra("img_pos", 0);
        if (device == null || files.isEmpty()) {
            finish();
            return;
        }
        // Runs after the empty check, so size() - 1 is at least 0; a position past the end plays
        // the last file, e.g. img_pos 7 with 5 files plays index 4.
        currentIndex = Math.min(currentIndex, files.size() - 1);
        titleView = findViewById(R.id.tv_title);
        videoView = findViewById(R.id.video_view);
        TextView delete = findViewById(R.id.tv_action);
        delete.setText(R.string.comm_btn_delete);
        delete.setOnClickListener(v -> new DeleteGoplusFileTask(this).execute());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        play();
    }

    public final void play() {
        // The file is fixed when play() is called; only the fallback index below is read later,
        // when the task runs.
        final RemoteFile file = files.get(currentIndex);
        titleView.setText(file.name);
        new Task("goplus_playback") {
            @Override
            public void vrun() {
                // A RemoteVideo carries its own camera index; any other file falls back to its
                // position in this list.
                PlaybackControl.startPlayback(file instanceof RemoteVideo ? ((RemoteVideo) file).index : currentIndex);
                // The VideoView is touched only on the UI thread, and only if the activity was not
                // destroyed while the camera call ran.
                runOnUiThread(() -> {
                    if (!isDestroyed()) {
                        videoView.setVideoPath(device.streamLiveUrl);
                        videoView.start();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Null when onCreate closed early, in which case no camera playback was started and none
        // is stopped.
        if (videoView != null) {
            videoView.stopPlayback();
            // Stopping runs on its own task, the same way starting does in play().
            new Task("goplus_stop_playback") {
                @Override
                public void vrun() {
                    PlaybackControl.stopPlayback();
                }
            }.start();
        }
        super.onDestroy();
    }

    public static RemoteFile getCurrentFile(GoplusPlayerActivity activity) {
        return activity.files.get(activity.currentIndex);
    }

    /** The current file is gone from the camera: show the next one, or close. */
    public static void onFileDeleted(GoplusPlayerActivity activity) {
        activity.showToast(R.string.comm_file_del_done);
        // After the removal the index points at the following file, or one past the end if the
        // last file was removed.
        activity.files.remove(activity.currentIndex);
        if (activity.files.isEmpty()) {
            activity.finish();
            return;
        }
        // Example: removing index 4 of 5 leaves 4 files, so the index falls back to 3; removing
        // index 1 keeps index 1, which is now the next file.
        activity.currentIndex = Math.min(activity.currentIndex, activity.files.size() - 1);
        // The old stream is stopped before play() sets the new path.
        activity.videoView.stopPlayback();
        activity.play();
    }
}
