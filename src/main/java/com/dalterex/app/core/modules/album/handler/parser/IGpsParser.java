package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

import app.download.http.HttpRequestTool;

/**
 * Extracts the GPS track of a video into a text file, one line per fix.
 */
public interface IGpsParser {
    boolean phaserHttpFile(HttpRequestTool reqTool, byte[] headerBuffer, int fileSize, String url, String outTxt);

    boolean phaserLocalFile(String tsPath, String outTxt, int flag);

    boolean phraseHttpTxt(Device device, VTrack track);
}
