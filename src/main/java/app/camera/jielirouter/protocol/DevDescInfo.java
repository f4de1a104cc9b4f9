/*
 * Holds a camera's self-description as plain public fields, each also writable through a setter of
 * the same name. getDeviceId, getProductId and getNetType read uuid, productType and netType back.
 * Nothing is checked: each setter stores exactly the value or reference it is given.
 */
package app.camera.jielirouter.protocol;

import java.util.List;

/**
 * Device description of a JieLi camera (dev_desc.txt), filled by JieliUtils.parseDeviceDesc.
 */
public class DevDescInfo {

    /**
     * Wrapper for the version strings. versions stays null until setVersions runs, and it holds
     * the caller's list object itself, so later changes to that list show here.
     */
    public static class AndroidVerList {
        public List<String> versions;

        public AndroidVerList() {
        }

        public void setVersions(List<String> versions) {
            this.versions = versions;
        }
    }

    /**
     * These strings stay null until set. getDeviceId and getProductId return uuid and productType
     * as stored, null included.
     */
    public String uuid, productType, matchAppType, firmwareVersion, deviceType;
    public boolean supportBumping, supportProjection;
    public int rtsType;
    /** transport of the live stream: 1 UDP, 0 TCP */
    public int netType;
    /**
     * Arrays are kept by reference and stay null when never set, so a reader must check for null
     * before taking a length.
     */
    public String[] forwardSupport, behindSupport, rtspForwardSupport, rtspBehindSupport,
            forwardRecordSupport, behindRecordSupport;
    public AndroidVerList androidVerList;

    /**
     * Leaves every field at its Java default: references null, booleans false, ints 0.
     */
    public DevDescInfo() {
    }

    public String getDeviceId() {
        return uuid;
    }

    public String getProductId() {
        return productType;
    }

    /**
     * An unset description returns 0 here, which by the field's comment means TCP.
     */
    public int getNetType() {
        return netType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setMatchAppType(String matchAppType) {
        this.matchAppType = matchAppType;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setSupportBumping(boolean supportBumping) {
        this.supportBumping = supportBumping;
    }

    public void setSupportProjection(boolean supportProjection) {
        this.supportProjection = supportProjection;
    }

    public void setRtsType(int rtsType) {
        this.rtsType = rtsType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setForwardSupport(String[] forwardSupport) {
        this.forwardSupport = forwardSupport;
    }

    public void setBehindSupport(String[] behindSupport) {
        this.behindSupport = behindSupport;
    }

    public void setRtspForwardSupport(String[] rtspForwardSupport) {
        this.rtspForwardSupport = rtspForwardSupport;
    }

    public void setRtspBehindSupport(String[] rtspBehindSupport) {
        this.rtspBehindSupport = rtspBehindSupport;
    }

    public void setForwardRecordSupport(String[] forwardRecordSupport) {
        this.forwardRecordSupport = forwardRecordSupport;
    }

    public void setBehindRecordSupport(String[] behindRecordSupport) {
        this.behindRecordSupport = behindRecordSupport;
    }

    public void setAndroidVerList(AndroidVerList androidVerList) {
        this.androidVerList = androidVerList;
    }
}
