package com.dalterex.app.core.modules.camera.model;

import app.core.util.Logger;
import app.download.http.HttpDownloader;
import app.download.listener.DownloadListener;
import sdk.core.common.net.error.DeviceDownloadException;

import java.io.File;
import java.io.IOException;

/**
 * File transport of a device (Device.getTransportLayer(Device.FILE_TP)): fetches a file from the
 * camera's HTTP server, port 8080 on JieLi cameras (devType 4), 80 otherwise.
 */
public class DeviceTransport {

    public static final String TAG = "DeviceTransport";

    public final Device device;

    public DeviceTransport(Device device) {
        this.device = device;
    }

    public String getFileUrl(String remotePath) {
        int port = device.devType == 4 ? 8080 : 80;
        return "http://" + device.ipAddrStr + ":" + port + (remotePath.startsWith("/") ? "" : "/") + remotePath;
    }

    /**
     * Downloads remotePath into dest, reporting to the listener. A stop asked by the listener ends
     * quietly (onStopped); any other failure throws.
     */
    public void download(String remotePath, File dest, DownloadListener listener, boolean largeBuffer)
            throws DeviceDownloadException {
        int result;
        try {
            result = new HttpDownloader().download(getFileUrl(remotePath), dest, listener, largeBuffer);
        } catch (IOException e) {
            throw new DeviceDownloadException(e);
        }
        if (result != 0 && result != 4100) {
            throw new DeviceDownloadException("download failed: " + remotePath + ", err:" + result);
        }
    }

    /**
     * Same as download, but failures are only logged; an incomplete file is removed, so dest
     * exists afterwards only when the download succeeded.
     */
    public void downloadFile(String remotePath, File dest, DownloadListener listener, boolean largeBuffer) {
        try {
            download(remotePath, dest, listener, largeBuffer);
        } catch (DeviceDownloadException e) {
            Logger.warn(TAG, e.getMessage());
            if (dest.exists()) {
                dest.delete();
            }
        }
    }
}
