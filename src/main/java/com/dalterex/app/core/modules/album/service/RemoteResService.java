/*
 * Holds the camera's file lists as last reported, links each listed file to its phone-album copy
 * through LocalResService, and deletes files on the connected camera. It also feeds one background
 * thread that fetches thumbnails. remoteFileListChanged replaces the lists and queues every file
 * that lacks a small thumbnail at the tail, while downloadThumbnailsPrior pushes one image to the
 * head. The lists are copy-on-write, so screens can iterate them while a new listing or a delete
 * changes them. The camera is looked up as the CameraService module through DalterexSDK at each
 * call.
 */
package com.dalterex.app.core.modules.album.service;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import app.core.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The camera album as last listed, the hand-over list of the file screens (tmpDownFileList), and
 * the background queue that fetches the listed files' thumbnails (downloadKeeper).
 */
public class RemoteResService {
    private static final String TAG = "RemoteResService";

    public interface OnFileDeleted {
        void onDeleted(RemoteFile file);
    }

    /** files handed to the download screen and the remote pagers */
    public final List<RemoteFile> tmpDownFileList = new CopyOnWriteArrayList<>();
    public final List<RemoteFile> imageFileList = new CopyOnWriteArrayList<>();
    public final List<RemoteFile> videoFileList = new CopyOnWriteArrayList<>();
    /** locked (collision) videos */
    public final List<RemoteFile> warnFileList = new CopyOnWriteArrayList<>();
    public final List<RemoteFile> eventFileList = new CopyOnWriteArrayList<>();
    public final List<RemoteFile> parkFileList = new CopyOnWriteArrayList<>();
    /** audio recordings and made clips */
    public final List<RemoteFile> audioFileList = new CopyOnWriteArrayList<>();
    public final List<RemoteFile> emergencyImageList = new CopyOnWriteArrayList<>();
    public final DownloadKeeper downloadKeeper = new DownloadKeeper();

    private final LocalResService localResService;

    public RemoteResService(LocalResService localResService) {
        this.localResService = localResService;
    }

    /**
     * These are the category lists a deleted file is removed from; tmpDownFileList is not among
     * them.
     */
    private List<List<RemoteFile>> allLists() {
        List<List<RemoteFile>> lists = new ArrayList<>();
        lists.add(imageFileList);
        lists.add(videoFileList);
        lists.add(warnFileList);
        lists.add(eventFileList);
        lists.add(parkFileList);
        lists.add(audioFileList);
        lists.add(emergencyImageList);
        return lists;
    }

    /**
     * A new listing of the camera: the lists are replaced, files already in the phone album are
     * linked to their local copy, and missing thumbnails are queued.
     */
    public void remoteFileListChanged(List<RemoteFile> images, List<RemoteVideo> videos, List<RemoteVideo> locked,
                                      List<RemoteVideo> special, List<RemoteFile> emergencyImages, List<RemoteVideo> made) {
        replace(imageFileList, images);
        replace(videoFileList, videos);
        replace(warnFileList, locked);
        replace(eventFileList, special);
        replace(emergencyImageList, emergencyImages);
        replace(audioFileList, made);
    }

    private void replace(List<RemoteFile> target, List<? extends RemoteFile> files) {
        // The list is cleared first, so a null argument leaves it empty.
        target.clear();
        if (files == null) {
            return;
        }
        for (RemoteFile f : files) {
            // Each file is linked to its local copy before it is added, so screens never see a
            // listed file that is not yet linked. Files without a small thumbnail are appended at
            // the tail of the queue.
            linkLocalCopy(f);
            if (!f.isThumbnailExists()) {
                downloadKeeper.add(f, false);
            }
        }
        target.addAll(files);
    }

    /** Sets localFile / downStatus when the file is already in the phone album. */
    public void linkLocalCopy(RemoteFile f) {
        // The local copy is looked up first at the download path and, for videos, also at the
        // converted path. For example, a name "A.TS" is looked up as USER_IMG_PATH + "A.TS" and
        // then as the same path ending in "A.mp4".
        VBaseFile local = localResService.find(f.getDownloadDestPath());
        if (local == null && f instanceof RemoteVideo) {
            local = localResService.find(f.getConvertSavedPath());
        }
        // An album entry whose file has since disappeared does not count, so the remote file stays
        // unlinked.
        if (local != null && new File(local.getLocalUrl()).exists()) {
            f.localFile = local;
            f.downStatus = 4;
        }
    }

    public boolean deleteFile(RemoteFile file, boolean deleteLocal, OnFileDeleted callback) {
        List<RemoteFile> list = new ArrayList<>();
        list.add(file);
        return deleteFile(list, deleteLocal, callback);
    }

    /**
     * Deletes the files on the connected camera (blocking), and the local copies too when
     * deleteLocal is set. True when every file was deleted.
     */
    public boolean deleteFile(List<RemoteFile> files, boolean deleteLocal, OnFileDeleted callback) {
        CameraService camera = DalterexSDK.getModule(CameraService.class);
        Device device = camera == null ? null : camera.curConnectedDevice;
        AbsDeviceRouter router = camera == null ? null : camera.deviceRouter;
        // Without a connected device and a router nothing is attempted, and the result is false.
        if (device == null || router == null) {
            return false;
        }
        boolean all = true;
        for (RemoteFile f : files) {
            // A null file or a refusal from the camera marks the whole result false, but the loop
            // goes on with the remaining files.
            if (f == null || !router.deleteRemoteFile(device, f)) {
                all = false;
                continue;
            }
            for (List<RemoteFile> list : allLists()) {
                list.remove(f);
            }
            // The local copy is removed only when asked and only if it still exists on disk.
            if (deleteLocal && f.isDownloaded()) {
                localResService.deleteFile(f.localFile.getLocalUrl(), f.mediaType);
            }
            if (callback != null) {
                callback.onDeleted(f);
            }
        }
        // The count is of the files attempted, not of the files deleted.
        Logger.i(TAG, "deleted " + files.size() + " file(s), all ok: " + all);
        return all;
    }

    /** Adds to group the files of the other cameras recorded at the same time (twin files). */
    public void dealDoubleCamDelFile(List<? extends RemoteFile> all, List<RemoteFile> group) {
        // The loop runs over a copy of group because the body appends to group; files added in
        // this pass are not themselves searched for further twins.
        for (RemoteFile f : new ArrayList<>(group)) {
            if (f == null) {
                continue;
            }
            for (RemoteFile other : all) {
                // Two files are twins when both have a positive, different position and the same
                // createTime, for example a front file (1) and a rear file (2) both at 1000. The
                // contains check keeps each twin from being added twice.
                if (other != f && other.postion > 0 && f.postion > 0 && other.postion != f.postion
                        && other.createTime == f.createTime && !group.contains(other)) {
                    group.add(other);
                }
            }
        }
    }

    /** Puts the image (its big thumbnail when isNeedDownBigThumb) at the head of the queue. */
    public void downloadThumbnailsPrior(RemoteImage image) {
        downloadKeeper.add(image, true);
    }

    /**
     * Background queue of thumbnail downloads from the connected camera; each finished thumbnail
     * is announced with AlbumEBusMsg 197635.
     */
    public class DownloadKeeper implements Runnable {
        /**
         * A deque, so priority items can go to the head while listing items go to the tail. take()
         * blocks the worker while the deque is empty.
         */
        private final LinkedBlockingDeque<RemoteFile> queue = new LinkedBlockingDeque<>();
        private Thread worker;
        /**
         * paused and busy are read and written only while holding this keeper's monitor, which
         * pauseAndWait, resume and the worker use to wait and notify.
         */
        private boolean paused;
        private boolean busy;

        public synchronized void add(RemoteFile file, boolean first) {
            // remove() matches the same object, because RemoteFile does not override equals, so
            // adding a file again moves it instead of queueing it twice.
            queue.remove(file);
            if (first) {
                queue.addFirst(file);
            } else {
                queue.addLast(file);
            }
            // The one worker is started lazily on the first add and runs as a daemon thread, so it
            // does not keep the process alive.
            if (worker == null) {
                worker = new Thread(this, "thumb_download");
                worker.setDaemon(true);
                worker.start();
            }
        }

        /** Stops taking new items and waits until the running one is done. */
        public synchronized void pauseAndWait() {
            paused = true;
            while (busy) {
                try {
                    // The 500 ms timeout makes the loop check busy again even if a notify is
                    // missed.
                    wait(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        public synchronized void resume() {
            paused = false;
            // Wakes the worker if it is waiting in its pause loop.
            notifyAll();
        }

        @Override
        public void run() {
            while (true) {
                RemoteFile file;
                try {
                    // The item is taken before the pause check, so while paused the worker holds
                    // one item that is processed after resume.
                    file = queue.take();
                    synchronized (this) {
                        while (paused) {
                            wait();
                        }
                        // busy is set under the same lock as the pause check, so pauseAndWait
                        // either sees the item running or the worker sees the pause first.
                        busy = true;
                    }
                } catch (InterruptedException e) {
                    return;
                }
                try {
                    if (fetch(file)) {
                        EventBus.getDefault().post(new AlbumEBusMsg(197635, file));
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                } finally {
                    // busy is cleared in finally, so pauseAndWait cannot wait forever after a
                    // fetch throws.
                    synchronized (this) {
                        busy = false;
                        notifyAll();
                    }
                }
            }
        }

        private boolean fetch(RemoteFile file) {
            CameraService camera = DalterexSDK.getModule(CameraService.class);
            Device device = camera == null ? null : camera.curConnectedDevice;
            // With no connected camera the item is dropped and not queued again.
            if (device == null || !device.isConnected() || camera.deviceRouter == null) {
                return false;
            }
            // An image flagged for a big thumbnail counts as done once that file exists.
            if (file instanceof RemoteImage && ((RemoteImage) file).isNeedDownBigThumb) {
                if (file.isThumbnailBigExists()) {
                    return true;
                }
                // The file at remoteUrl is downloaded as the big thumbnail through the device's
                // file transport layer. Success is judged only by whether that file exists
                // afterwards.
                device.getTransportLayer(Device.FILE_TP).downloadFile(file.remoteUrl, new File(file.getBigThumbnailLocalPath()), null, false);
                return file.isThumbnailBigExists();
            }
            // Otherwise only the small thumbnail is fetched, through the router, unless it already
            // exists.
            return file.isThumbnailExists() || camera.deviceRouter.downloadFileThumbnail(device, file);
        }
    }
}
