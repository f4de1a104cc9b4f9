package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;

/**
 * A file on the camera, as listed by it. Lists sort newest first.
 */
public class RemoteFile implements Comparable<RemoteFile> {

    public String remoteUrl;
    public String remoteOrginUrl;
    public String name;
    /** display text of the file time */
    public String datetime;
    /** where the downloaded copy was saved, when it differs from the default */
    public String downloadPath;
    public String thumbnailBigLocalPath;
    /** 1 photo, 2 video */
    public int mediaType;
    /** 1 locked, 10 audio / made clip */
    public int makeType;
    /** camera: 1 front, 2 rear, 5 third */
    public int postion;
    /** 4 downloaded */
    public int downStatus;
    /** ms */
    public long createTime;
    public long fileSize;
    /** the downloaded copy in the phone album */
    public VBaseFile localFile;

    public String getThumbnailLocalPath() {
        return StorageMgr.DEV_IMG_THUMB_PATH + name + "_thumb.jpg";
    }

    public String getBigThumbnailLocalPath() {
        if (thumbnailBigLocalPath == null) {
            thumbnailBigLocalPath = StorageMgr.DEV_IMG_THUMB_PATH + name + "_big.jpg";
        }
        return thumbnailBigLocalPath;
    }

    public String getDownloadDestPath() {
        if (downloadPath != null && !downloadPath.isEmpty()) {
            return downloadPath;
        }
        return StorageMgr.USER_IMG_PATH + name;
    }

    public String getTmpDownloadDestPath() {
        return getDownloadDestPath() + ".tmp";
    }

    /** The download path with the extension changed to ".mp4" (converted videos). */
    public String getConvertSavedPath() {
        String path = getDownloadDestPath();
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/')) {
            path = path.substring(0, dot);
        }
        return path + ".mp4";
    }

    public boolean isDownloaded() {
        return localFile != null && new File(localFile.getLocalUrl()).exists();
    }

    public boolean isThumbnailExists() {
        return new File(getThumbnailLocalPath()).exists();
    }

    public boolean isThumbnailBigExists() {
        return new File(getBigThumbnailLocalPath()).exists();
    }

    @Override
    public int compareTo(RemoteFile o) {
        return Long.compare(o.createTime, createTime);
    }
}
