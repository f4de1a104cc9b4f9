package com.dalterex.app.core.modules.album.model;

/**
 * A photo of the phone album.
 */
public class VImage extends VBaseFile {

    @Override
    public int getMediaType() {
        return 1;
    }
}
