package com.dalterex.app.core.modules.camera.model;

/**
 * Live state of a camera (Device.status).
 */
public class DeviceStatus {

    /** sdcardState values */
    public static final int SD_OK = 0, SD_ERROR = 1, SD_UNPLUGGED = 2, SD_NEED_FORMAT = 3,
            SD_SLOW_NEED_FORMAT = 4, SD_FULL_NO_REC = 5;

    public boolean isConnected;
    public boolean isCanDeleteFile;
    public boolean hasShowRecDuration;
    /** battery charge in percent, -1 = no battery reported */
    public int batteryCapactiy = -1;
    public boolean isCharging;
    public int sdcardState = SD_OK;
    /** -99 = no GPS state yet */
    public int gpsStatus = -99;
    public String workMode;
    /** signal strength per satellite */
    public String[] gpsSignalArray;

    /**
     * Battery icon level: -1 none, 0 full, 8 high, 1 medium, 2 low, 3 empty, 4 exhausted,
     * 5 charging.
     */
    public int getBatteryStatus() {
        if (batteryCapactiy < 0) {
            return -1;
        }
        if (isCharging) {
            return 5;
        }
        if (batteryCapactiy >= 90) {
            return 0;
        } else if (batteryCapactiy >= 65) {
            return 8;
        } else if (batteryCapactiy >= 40) {
            return 1;
        } else if (batteryCapactiy >= 15) {
            return 2;
        } else if (batteryCapactiy >= 5) {
            return 3;
        }
        return 4;
    }

    public boolean isStorageCanWork() {
        return sdcardState == SD_OK;
    }

    public boolean isTFUnPlugin() {
        return sdcardState == SD_UNPLUGGED;
    }

    public boolean isTFExpNeedFormat() {
        return sdcardState == SD_NEED_FORMAT;
    }

    public boolean isTFSlowNeedFormat() {
        return sdcardState == SD_SLOW_NEED_FORMAT;
    }

    public boolean isTFCardFullNoRec() {
        return sdcardState == SD_FULL_NO_REC;
    }
}
