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

    public DeviceCloud() {
    }

    public DeviceCloud(Long id, String uuid, String model, String brand, String localPath) {
        this.id = id;
        this.uuid = uuid;
        this.model = model;
        this.brand = brand;
        this.localPath = localPath;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }

    /** The downloaded icon, or null when there is none on the phone. */
    public File isLocalExist() {
        if (localPath == null) {
            return null;
        }
        File file = new File(localPath);
        return file.exists() ? file : null;
    }
}
