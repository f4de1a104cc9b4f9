/*
 * Copies the queued camera files into the album on one worker thread. downloadAll walks a snapshot
 * of the list, and downloadOne blocks on a router call for each file. The cancelled flag is shared
 * by the Back handler, the loop and each listener's isInterrupt, and progress reaches the views
 * through runOnUiThread. A file counts as done when it is already marked downloaded, or when a
 * valid file exists at the finished or destination path. It is then converted or renamed, and
 * registered with the local album service.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.core.util.Logger;
import app.device.util.SocUtils;
import app.download.error.DownloadException;
import app.download.listener.DownloadListener;
import app.util.FileUtils;
import sdk.common.util.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads every file of RemoteResService.tmpDownFileList from the connected camera into the
 * phone album, one after another, showing the progress; closes when done or cancelled.
 */
public class FileDownloadActivity extends BaseActivity {
    private static final String TAG = "FileDownloadActivity";

    public AlbumService albumService;
    public Device device;
    public AbsDeviceRouter deviceRouter;
    public List<RemoteFile> files;
    public RemoteFile currentFile;
    /**
     * Written on the UI thread in onBackPressed and read on the worker and in listener callbacks,
     * hence volatile.
     */
    public volatile boolean cancelled;
    /**
     * Changed only on the worker thread and read in the final UI callback after the loop ends.
     */
    public int failedCount;
    public TextView fileNameView;
    public TextView progressText;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        fileNameView = findViewById(R.id.tv_file_name);
        progressText = findViewById(R.id.tv_download_progress);
        progressBar = findViewById(R.id.pb_download);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> onBackPressed());
        albumService = DalterexSDK.getModule(AlbumService.class);
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.curConnectedDevice;
        deviceRouter = cameraService.deviceRouter;
        // A copy, so changes to the shared list during the run cannot shift the indices. An empty
        // list closes the screen with the disconnect toast.
        files = new ArrayList<>(albumService.remoteResService.tmpDownFileList);
        if (device == null || deviceRouter == null || files.isEmpty()) {
            showToast(R.string.comm_msg_camera_disconnect);
            finish();
            return;
        }
        new Task("file_download") {
            @Override
            public void vrun() {
                downloadAll();
            }
        }.start();
    }

    /** Worker thread: each file in turn; the thumbnail queue waits when the camera cannot serve both. */
    public final void downloadAll() {
        boolean pauseQueue = !SocUtils.supportsParallelDownload(device);
        if (pauseQueue) {
            albumService.remoteResService.downloadKeeper.pauseAndWait();
        }
        try {
            for (int i = 0; i < files.size() && !cancelled; i++) {
                RemoteFile file = files.get(i);
                // Files already downloaded are skipped and not counted as failures. index stays
                // the position in the full list, so the progress count includes them.
                if (file.isDownloaded()) {
                    continue;
                }
                final int index = i;
                runOnUiThread(() -> showProgress(index, file, 0));
                if (!downloadOne(index, file)) {
                    failedCount++;
                }
            }
        } finally {
            // In finally, so the queue resumes even when a download throws.
            if (pauseQueue) {
                albumService.remoteResService.downloadKeeper.resume();
            }
        }
        runOnUiThread(() -> {
            if (isDestroyed()) {
                return;
            }
            // A cancelled run closes without a toast. Otherwise one toast shows: the album message
            // if no file failed, or the failure message if any did.
            if (!cancelled) {
                showToast(failedCount == 0 ? R.string.dialog_save_to_local_album_des : R.string.download_failed);
            }
            finish();
        });
    }

    public final boolean downloadOne(final int index, final RemoteFile file) {
        currentFile = file;
        // Single-element arrays let the anonymous listener hand results to this method, which
        // reads them after the blocking router call returns.
        final String[] finishedPath = new String[1];
        final boolean[] failed = new boolean[1];
        // Starts from the listed size; onStart replaces it when the camera reports a positive
        // length.
        final long[] total = {file.fileSize};
        DownloadListener listener = new DownloadListener() {
            @Override
            public boolean isInterrupt() {
                return cancelled;
            }

            @Override
            public void onStart(long length) {
                if (length > 0) {
                    total[0] = length;
                }
            }

            @Override
            public void onDownloadSize(long done) {
                if (total[0] > 0) {
                    // Converts bytes to a percent: 512 of 2048 gives 25. With no known total, no
                    // progress is shown.
                    onDownloadPercent(done * 100f / total[0]);
                }
            }

            @Override
            public void onDownloadPercent(float percent) {
                runOnUiThread(() -> showProgress(index, file, (int) percent));
            }

            @Override
            public void onStopped(String url, String path) {
                failed[0] = true;
            }

            @Override
            public void onFinish(String path) {
                finishedPath[0] = path;
            }

            @Override
            public void onDownError(DownloadException e, String path) {
                Logger.w(TAG, "download error:" + path + " " + e.getMessage());
                failed[0] = true;
            }
        };
        try {
            if (file instanceof RemoteVideo) {
                deviceRouter.downloadVideo(device, file, listener);
            } else {
                deviceRouter.downloadImage(device, file, listener);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            failed[0] = true;
        }
        // When the router has marked the file downloaded, nothing more is done here.
        if (file.isDownloaded()) {
            return true;
        }
        String path = finishedPath[0];
        // Without onFinish, a valid file at the destination path counts as finished, unless a stop
        // or error was reported.
        if (path == null && !failed[0] && FileUtils.isFileValid(file.getDownloadDestPath())) {
            path = file.getDownloadDestPath();
        }
        // Once cancelled, a file fails even if its data arrived complete.
        if (path == null || cancelled || !FileUtils.isFileValid(path)) {
            return false;
        }
        // Videos the phone cannot play as recorded are converted to MP4 first.
        if (!(file instanceof RemoteVideo) || !deviceRouter.convertDownloadVideo(device, path, file)) {
            // A recorder (JieLi) names its file itself: the copy goes to the download path, where
            // the next listing looks for it.
            if (new File(path).renameTo(new File(file.getDownloadDestPath()))) {
                path = file.getDownloadDestPath();
            }
            // The file records where it ended up, renamed or not, and gets a local album entry
            // before its status changes.
            file.downloadPath = path;
            file.localFile = albumService.localResService.newDownloadVideoTransf(file, new File(path));
            file.downStatus = 4;
        }
        return true;
    }

    public final void showProgress(int index, RemoteFile file, int percent) {
        if (isDestroyed()) {
            return;
        }
        fileNameView.setText(file.name);
        progressBar.setProgress(percent);
        // The count is 1-based: index 0 of 5 files at 40 percent fills the string with 1, 5 and
        // 40.
        progressText.setText(getString(R.string.download_progress, index + 1, files.size(), percent));
    }

    @Override
    public void onBackPressed() {
        // The worker checks the flag between files, and the listener's isInterrupt stops the
        // transfer in progress.
        cancelled = true;
        // Video downloads run on the camera's side too and must be told to stop.
        if (currentFile instanceof RemoteVideo && !currentFile.isDownloaded()) {
            // Copied to a local, so the thread interrupts the file that was current when Back was
            // pressed.
            final RemoteFile file = currentFile;
            new Task("interrupt_download") {
                @Override
                public void vrun() {
                    deviceRouter.interruptDownload(device, file, null);
                }
            }.start();
        }
        super.onBackPressed();
    }
}
