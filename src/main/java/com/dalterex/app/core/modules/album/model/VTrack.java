package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;

import app.util.FileUtils;

import java.io.File;

/**
 * The GPS track (text file) of a camera video. Tracks are the same when they belong to the same
 * video.
 */
public class VTrack {

    /** file name of the track, on the camera and on the phone */
    public String name;
    public String localUrl;
    /** remote url of the video */
    public String associaVideoUrl;
    /** seconds, span of the video */
    public long startTime, endTime;

    public VTrack(String remoteUrl) {
        associaVideoUrl = remoteUrl;
        name = FileUtils.getBaseName(remoteUrl) + ".txt";
        localUrl = StorageMgr.TEMP_CACHE_FILE_PATH + name;
    }

    public static VTrack newVTrack(Device device, String remoteUrl, long startSec, long endSec) {
        VTrack track = new VTrack(remoteUrl);
        track.startTime = startSec;
        track.endTime = endSec;
        return track;
    }

    public boolean exist() {
        return new File(localUrl).exists();
    }

    public void delete() {
        new File(localUrl).delete();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VTrack && associaVideoUrl != null && associaVideoUrl.equals(((VTrack) o).associaVideoUrl);
    }

    @Override
    public int hashCode() {
        return associaVideoUrl == null ? 0 : associaVideoUrl.hashCode();
    }
}
