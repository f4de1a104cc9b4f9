package com.dalterex.app.core.custom.impl.soc.hilicon;

/**
 * Events the camera pushes on its mail box (the names it sends).
 */
public enum HisiMailMsg {
    STORAGEMNG_DEV_UNPLUGED, STORAGEMNG_SD_AVAILABLE, STORAGEMNG_MOUNTED,
    STATEMNG_START, STATEMNG_STOP, STATEMNG_EMR_BEGIN, STATEMNG_EMR_END,
    GPS_RTDATA
}
