/*
 * Base of the phone-album entries VImage and VVideo: LocalResService fills the public fields from
 * its database row, and the getters and the newest-first ordering read them.
 */
package com.dalterex.app.core.modules.album.model;

/**
 * A file of the phone album. Lists sort newest first.
 */
public abstract class VBaseFile implements Comparable<VBaseFile> {

    public static int THUMB_WIDTH = 320;
    public static int THUMB_HEIGHT = 180;

    public String localUrl;
    public String thumbnailPath;
    /** 10 audio */
    public int makeType;
    /** camera: 1 front, 2 rear, 5 centre */
    public int postion;
    public long fileSize;
    /** ms */
    public long createTime;

    /** 1 image, 2 video */
    public abstract int getMediaType();

    public String getLocalUrl() {
        return localUrl;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getMakeType() {
        return makeType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getPostion() {
        return postion;
    }

    @Override
    public int compareTo(VBaseFile o) {
        // The operands are swapped so that the larger createTime sorts first, for example 2000
        // before 1000, and Long.compare cannot overflow the way a subtraction could.
        return Long.compare(o.createTime, createTime);
    }
}
