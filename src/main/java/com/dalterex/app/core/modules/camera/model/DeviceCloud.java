package com.dalterex.app.core.modules.camera.model;

import java.io.File;

/**
 * Cloud description of a camera model (greenDAO entity, mapped by DeviceCloudDao): its brand and
 * the icon downloaded for it.
 */
public class DeviceCloud {

    public Long id;
    public String uuid;
    public String model;
    public String brand;
    /** where the icon of the model was saved */
    public String localPath;

    /** The downloaded icon, or null when there is none on the phone. */
    public File isLocalExist() {
        if (localPath == null) {
            return null;
        }
        File file = new File(localPath);
        return file.exists() ? file : null;
    }
}
