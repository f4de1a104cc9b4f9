// Stand-in for the JieLi DV SDK's MediaInfo: what the camera says about the stream it sends
// (packet type 0 of the stream format described in PlaybackStream).
package com.jieli.lib.dv.control.model;

import org.json.JSONObject;

public class MediaInfo {
    private final String path;
    private final int width;
    private final int height;
    private final int frameRate;

    public MediaInfo(String path, int width, int height, int frameRate) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    /** From the JSON text {"path":…,"width":…,"height":…,"fps":…}; null when unreadable. */
    public static MediaInfo parse(byte[] json) {
        try {
            JSONObject o = new JSONObject(new String(json, "UTF-8"));
            return new MediaInfo(o.optString("path"), o.optInt("width"), o.optInt("height"), o.optInt("fps", 30));
        } catch (Exception e) {
            return null;
        }
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    @Override
    public String toString() {
        return "MediaInfo{path=" + path + ", " + width + "x" + height + ", fps=" + frameRate + "}";
    }
}
