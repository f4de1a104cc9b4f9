package com.dalterex.app.core.modules.album.model;

/**
 * A photo on the camera.
 */
public class RemoteImage extends RemoteFile {

    /** the big thumbnail is wanted ahead of the download queue */
    public boolean isNeedDownBigThumb;

    public RemoteImage() {
        mediaType = 1;
    }

    /**
     * A thumbnail good enough for the full view exists: the big one, or the small one when no big
     * one was asked for.
     */
    public boolean isSomeThumbnailBigExists() {
        return isThumbnailBigExists() || (!isNeedDownBigThumb && isThumbnailExists());
    }
}
