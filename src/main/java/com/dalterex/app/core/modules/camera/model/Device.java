/*
 * Carries a camera's persisted description together with the state of its current connection. The
 * persisted block is filled by the long constructor or the get/set pairs. The fields after it live
 * only in memory, and the four state objects are created with the device so callers can read them
 * without null checks. cmdMap stays null until a router assigns it. A single file transport is
 * created on demand and reused. The predicates read status, uCode, camCount, model, brand and sp.
 */
package com.dalterex.app.core.modules.camera.model;

import com.dalterex.libs.video.VideoLib;

import app.device.util.CmdMap;

import java.util.HashMap;
import java.util.Map;

/**
 * A camera known to the app: a greenDAO entity of table "DEVICE" (mapped by DeviceDao; the
 * constructor and the accessors follow its 38 columns) plus the live state of the connection.
 */
public class Device {

    /** Type of the file transport returned by {@link #getTransportLayer(int)}. */
    public static final int FILE_TP = 1;
    /** uCode left by a connect attempt that the camera refused because another phone is logged in. */
    public static final int UCODE_OTHER_LOGIN = 131842;

    // persisted columns
    public Long id;
    public int devType;
    public int useType;
    public int partType;
    public int mailSocketPort;
    public int loginLevel;
    public String devUuid;
    public String appModel;
    public String model;
    public String brand;
    /**
     * isSameModelAndSp compares this field without regard to case, and DftDeviceRouter picks the
     * command map type from it.
     */
    public String sp;
    public String soc;
    public String emmc;
    public String orderNum;
    public String deviceName;
    /**
     * Serves as the host of the fallback RTSP preview address.
     */
    public String ipAddrStr;
    public String version;
    public String innerModel;
    public String innerVersion;
    public String hardversion;
    /**
     * isOtherLogin compares this with UCODE_OTHER_LOGIN. Other values are not interpreted in this
     * class.
     */
    public int uCode;
    /**
     * Milliseconds since the epoch. DftDeviceRouter stamps it with System.currentTimeMillis() when
     * a connection completes.
     */
    public long lastAccessDate;
    public int weight;
    public String bssid;
    public String ssid;
    public String wifiPwd;
    public String gpsid;
    public String edogModel;
    public String edogVersion;
    public String radarModel;
    public String radarVersion;
    public String updateUrlAction;
    public String multipleVersion;
    public int supportMailSocket;
    public long sdCapacity;
    /**
     * isMultiCam is true only above 1, so 0 and 1 both mean a single camera.
     */
    public int camCount;
    /**
     * The no-argument constructor sets it to VideoLib.AV_CODEC_ID_UNKNOW, while the long
     * constructor takes whatever value is stored.
     */
    public int encodec;
    public String mstarDeviceid;

    // live state, not persisted
    /** protocol family of the camera (4 JieLi, 7 GoPlus, ...) */
    public int devApiType;
    public String appIp;
    /** "tcp" or "udp" */
    public String streamTransport;
    /**
     * When non-empty, queryPreviewUrl returns this instead of building an RTSP address.
     */
    public String streamLiveUrl;
    public Map<String, Integer> fileFolderCountMap = new HashMap<>();
    /**
     * Created together with the device, so switchCamera can read camNumOptions and camNumIndex
     * without a null check.
     */
    public DeviceParamInfo params = new DeviceParamInfo();
    public DeviceStatus status = new DeviceStatus();
    public DeviceCap capacity = new DeviceCap();
    public RecordInfo recordInfo = new RecordInfo();
    /**
     * Null until a router assigns it. DftDeviceRouter assigns it only for family 2, after base
     * info succeeds.
     */
    public CmdMap cmdMap;
    /**
     * Created by the first getTransportLayer call and kept for later calls.
     */
    private DeviceTransport fileTransport;

    /**
     * Used when the entity is built field by field. Only encodec gets a value here, and the other
     * persisted fields keep Java's defaults of null and 0.
     */
    public Device() {
        encodec = VideoLib.AV_CODEC_ID_UNKNOW;
    }

    /**
     * Assigns every persisted column in declaration order. The live fields keep their initial
     * values, so cmdMap and fileTransport start null and the four state objects start fresh.
     */
    public Device(Long id, int devType, int useType, int partType, int mailSocketPort,
            int loginLevel, String devUuid, String appModel, String model, String brand, String sp,
            String soc, String emmc, String orderNum, String deviceName, String ipAddrStr,
            String version, String innerModel, String innerVersion, String hardversion, int uCode,
            long lastAccessDate, int weight, String bssid, String ssid, String wifiPwd,
            String gpsid, String edogModel, String edogVersion, String radarModel,
            String radarVersion, String updateUrlAction, String multipleVersion,
            int supportMailSocket, long sdCapacity, int camCount, int encodec,
            String mstarDeviceid) {
        this.id = id;
        this.devType = devType;
        this.useType = useType;
        this.partType = partType;
        this.mailSocketPort = mailSocketPort;
        this.loginLevel = loginLevel;
        this.devUuid = devUuid;
        this.appModel = appModel;
        this.model = model;
        this.brand = brand;
        this.sp = sp;
        this.soc = soc;
        this.emmc = emmc;
        this.orderNum = orderNum;
        this.deviceName = deviceName;
        this.ipAddrStr = ipAddrStr;
        this.version = version;
        this.innerModel = innerModel;
        this.innerVersion = innerVersion;
        this.hardversion = hardversion;
        this.uCode = uCode;
        this.lastAccessDate = lastAccessDate;
        this.weight = weight;
        this.bssid = bssid;
        this.ssid = ssid;
        this.wifiPwd = wifiPwd;
        this.gpsid = gpsid;
        this.edogModel = edogModel;
        this.edogVersion = edogVersion;
        this.radarModel = radarModel;
        this.radarVersion = radarVersion;
        this.updateUrlAction = updateUrlAction;
        this.multipleVersion = multipleVersion;
        this.supportMailSocket = supportMailSocket;
        this.sdCapacity = sdCapacity;
        this.camCount = camCount;
        this.encodec = encodec;
        this.mstarDeviceid = mstarDeviceid;
    }

    /**
     * Plain accessors over the public fields. Going through them or setting a field directly has
     * the same effect.
     */
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getDevType() { return devType; }
    public void setDevType(int devType) { this.devType = devType; }
    public int getUseType() { return useType; }
    public void setUseType(int useType) { this.useType = useType; }
    public int getPartType() { return partType; }
    public void setPartType(int partType) { this.partType = partType; }
    public int getMailSocketPort() { return mailSocketPort; }
    public void setMailSocketPort(int mailSocketPort) { this.mailSocketPort = mailSocketPort; }
    public int getLoginLevel() { return loginLevel; }
    public void setLoginLevel(int loginLevel) { this.loginLevel = loginLevel; }
    public String getDevUuid() { return devUuid; }
    public void setDevUuid(String devUuid) { this.devUuid = devUuid; }
    public String getAppModel() { return appModel; }
    public void setAppModel(String appModel) { this.appModel = appModel; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }
    public String getSp() { return sp; }
    public void setSp(String sp) { this.sp = sp; }
    public String getSoc() { return soc; }
    public void setSoc(String soc) { this.soc = soc; }
    public String getEmmc() { return emmc; }
    public void setEmmc(String emmc) { this.emmc = emmc; }
    public String getOrderNum() { return orderNum; }
    public void setOrderNum(String orderNum) { this.orderNum = orderNum; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getIpAddrStr() { return ipAddrStr; }
    public void setIpAddrStr(String ipAddrStr) { this.ipAddrStr = ipAddrStr; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getInnerModel() { return innerModel; }
    public void setInnerModel(String innerModel) { this.innerModel = innerModel; }
    public String getInnerVersion() { return innerVersion; }
    public void setInnerVersion(String innerVersion) { this.innerVersion = innerVersion; }
    public String getHardversion() { return hardversion; }
    public void setHardversion(String hardversion) { this.hardversion = hardversion; }
    public int getUCode() { return uCode; }
    public void setUCode(int uCode) { this.uCode = uCode; }
    public long getLastAccessDate() { return lastAccessDate; }
    public void setLastAccessDate(long lastAccessDate) { this.lastAccessDate = lastAccessDate; }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    public String getBssid() { return bssid; }
    public void setBssid(String bssid) { this.bssid = bssid; }
    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getWifiPwd() { return wifiPwd; }
    public void setWifiPwd(String wifiPwd) { this.wifiPwd = wifiPwd; }
    public String getGpsid() { return gpsid; }
    public void setGpsid(String gpsid) { this.gpsid = gpsid; }
    public String getEdogModel() { return edogModel; }
    public void setEdogModel(String edogModel) { this.edogModel = edogModel; }
    public String getEdogVersion() { return edogVersion; }
    public void setEdogVersion(String edogVersion) { this.edogVersion = edogVersion; }
    public String getRadarModel() { return radarModel; }
    public void setRadarModel(String radarModel) { this.radarModel = radarModel; }
    public String getRadarVersion() { return radarVersion; }
    public void setRadarVersion(String radarVersion) { this.radarVersion = radarVersion; }
    public String getUpdateUrlAction() { return updateUrlAction; }
    public void setUpdateUrlAction(String updateUrlAction) { this.updateUrlAction = updateUrlAction; }
    public String getMultipleVersion() { return multipleVersion; }
    public void setMultipleVersion(String multipleVersion) { this.multipleVersion = multipleVersion; }
    public int getSupportMailSocket() { return supportMailSocket; }
    public void setSupportMailSocket(int supportMailSocket) { this.supportMailSocket = supportMailSocket; }
    public long getSdCapacity() { return sdCapacity; }
    public void setSdCapacity(long sdCapacity) { this.sdCapacity = sdCapacity; }
    public int getCamCount() { return camCount; }
    public void setCamCount(int camCount) { this.camCount = camCount; }
    public int getEncodec() { return encodec; }
    public void setEncodec(int encodec) { this.encodec = encodec; }
    public String getMstarDeviceid() { return mstarDeviceid; }
    public void setMstarDeviceid(String mstarDeviceid) { this.mstarDeviceid = mstarDeviceid; }

    /** Only the file transport exists: every type gets this device's HTTP file transport. */
    public DeviceTransport getTransportLayer(int type) {
        // The first call builds the transport with this device. Later calls return that same
        // instance, so all downloads share it.
        if (fileTransport == null) {
            fileTransport = new DeviceTransport(this);
        }
        return fileTransport;
    }

    public boolean isConnected() {
        // Reads only the in-memory status flag. No persisted column affects it.
        return status.isConnected;
    }

    public boolean isNotConnected() {
        // Always the exact negation of isConnected.
        return !status.isConnected;
    }

    /** The last connect attempt was refused because the camera is logged in by another phone. */
    public boolean isOtherLogin() {
        // Needs an exact match on 131842. Any other code, 0 included, gives false.
        return uCode == UCODE_OTHER_LOGIN;
    }

    public boolean isMultiCam() {
        // camCount 2 or more gives true. 1 or 0 gives false.
        return camCount > 1;
    }

    public boolean isSameModelAndSp(String model, String sp) {
        // equalsIgnoreCase is called on the arguments, so they must not be null. A null stored
        // model or sp just gives false, and both parts must match.
        return model.equalsIgnoreCase(this.model) && sp.equalsIgnoreCase(this.sp);
    }

    public boolean isSameModelAndBrand(String model, String brand) {
        // Follows the same rule as isSameModelAndSp, with brand in place of sp.
        return model.equalsIgnoreCase(this.model) && brand.equalsIgnoreCase(this.brand);
    }
}
