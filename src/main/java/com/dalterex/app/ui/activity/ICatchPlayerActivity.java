/*
 * Plays a single iCatch camera recording, chosen by intent position from the remote download list.
 * The local copy is used when the file was downloaded; otherwise the device router builds an HTTP
 * URL from the camera's IP address and the file. The static getCurrentFile gives callers that hold
 * the activity the file being shown, and onDestroy stops the VideoView only if onCreate got far
 * enough to bind it.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.task.DeleteICatchFileTask;
import lib.cam.net.NetConst;
import sdk.core.common.net.model.PlaybackUrlInfo;

/**
 * Player of one recording of an iCatch camera (RemoteResService.tmpDownFileList, "img_pos"),
 * streamed over HTTP; Delete removes it from the camera and closes the player.
 */
public class ICatchPlayerActivity extends BaseActivity {
    public AlbumService albumService;
    public RemoteFile currentFile;
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_share);
        albumService = DalterexSDK.getModule(AlbumService.class);
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        Device device = cameraService.curConnectedDevice;
        int pos = getIntent().getIntExtra("img_pos", 0);
        // Closes before any view is bound when there is no connected camera, no router to build
        // the URL, or the position is past the list's end.
        if (device == null || cameraService.deviceRouter == null || pos >= albumService.remoteResService.tmpDownFileList.size()) {
            finish();
            return;
        }
        // The file is read once here; later changes to the service's list do not change what this
        // player shows.
        currentFile = albumService.remoteResService.tmpDownFileList.get(pos);
        ((TextView) findViewById(R.id.tv_title)).setText(currentFile.name);
        TextView delete = findViewById(R.id.tv_action);
        delete.setText(R.string.comm_btn_delete);
        delete.setOnClickListener(v -> new DeleteICatchFileTask(this).execute());
        findViewById(R.id.iv_back).setOnClickListener(this::onActionBack);
        // Only the host and port are filled in here; the router receives them together with the
        // device and the file to produce the playback URL.
        PlaybackUrlInfo urlInfo = new PlaybackUrlInfo();
        urlInfo.host = device.ipAddrStr;
        urlInfo.port = NetConst.HTTP_PORT;
        videoView = findViewById(R.id.video_view);
        // A downloaded file plays from the phone, so the router is asked for a URL only when there
        // is no local copy.
        videoView.setVideoPath(currentFile.isDownloaded() ? currentFile.localFile.getLocalUrl()
                : cameraService.deviceRouter.getPlayBackFileUrl(device, urlInfo, currentFile));
        videoView.start();
    }

    public void onActionBack(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Null when onCreate closed early, before currentFile was set.
     */
    public static RemoteFile getCurrentFile(ICatchPlayerActivity activity) {
        return activity.currentFile;
    }
}
