package com.dalterex.app.core.modules.album.model;

/**
 * A video on the camera.
 */
public class RemoteVideo extends RemoteFile {

    /** seconds */
    public long duration;
    /** seconds */
    public long startTime, endTime;
    /** playback index (GoPlus) */
    public int index;
    public int width, height, frameRate;
    /** gyro and GPS data files of the video on the camera */
    public String gyroPath, gpsPath;

    public RemoteVideo() {
        mediaType = 2;
    }
}
