/*
 * Downloads one photo from the connected camera through its device router, then registers the
 * saved file in the phone album through LocalResService unless the photo is already linked to a
 * local copy. Failure to start throws, while a download that leaves no file just leaves the photo
 * unlinked.
 */
package com.dalterex.app.core.modules.album.service.download;

import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.File;

/**
 * Downloads one camera photo into the phone album (blocking). Success shows as
 * image.isDownloaded() afterwards.
 */
public class DownloadHandler {
    public final CameraService cameraService;

    public DownloadHandler(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    public void downLoadFile(RemoteImage image) throws Exception {
        Device device = cameraService.curConnectedDevice;
        if (device == null || cameraService.deviceRouter == null) {
            throw new IllegalStateException("no camera connected");
        }
        cameraService.deviceRouter.downloadImage(device, image, null);
        File dest = new File(image.getDownloadDestPath());
        // The album entry is made only when the download path holds a non-empty file, so an empty
        // or missing result never enters the album.
        if (!image.isDownloaded() && dest.exists() && dest.length() > 0) {
            image.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(image);
            image.downStatus = 4;
        }
    }
}
