package com.dalterex.app.core.modules.album.model;

/**
 * A video (or audio recording) of the phone album.
 */
public class VVideo extends VBaseFile {

    /** seconds */
    public long duration;

    @Override
    public int getMediaType() {
        return 2;
    }

    public long getDuration() {
        return duration;
    }
}
