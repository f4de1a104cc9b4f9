/*
 * Tracks one recording session: whether it is running, whether an operation is in progress, and
 * how long it has run. started() and stoped() act only when isStarted actually changes; they reset
 * or freeze the elapsed time and post a CameraEBusMsg carrying the new on/off value on the default
 * EventBus. getTimes() recomputes the elapsed time from startTime while recording, so
 * getShowTime() shows a live value then and the frozen value after stopping.
 */
package com.dalterex.app.core.modules.camera.model;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;

import app.util.TimeUtils;
import app.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class RecordInfo {
    public static final int REC_OFF = 0;
    public static final int REC_ON = 1;

    public static final int REC_UI_HISTORY_STATUS_INIT = -1;

    public boolean isStarted;//是否处于正常录制中
    public boolean isOperating;//是否操作中
    public long times = 0;
    public long startTime = 0;
    public boolean isSensorRecOn = false;
    public int uiHistoryStatus = REC_UI_HISTORY_STATUS_INIT;
    public boolean goPlusResumeRecord = false;

    public String getShowTime() {
        return StringUtils.formatDuration(getTimes());
    }

    /**
     * While recording with a known start, elapsed milliseconds are recomputed from the wall clock
     * and cached in times; otherwise the stored value is returned (0 before any start, the final
     * duration after a stop).
     */
    public long getTimes() {
        if (isStarted && startTime > 0) {
            times = System.currentTimeMillis() - startTime;
        }
        return times;
    }

    // while operating, operations are ignored except for device type 4
    public boolean isIgnoreWhenOperating(Device device) {
        // A null device counts as not type 4, so it is ignored too while operating.
        return isOperating
                && (device == null || device.devType != 4);
    }

    public void started() {
        if (!isStarted) {
            isStarted = true;
            times = 0;
            startTime = System.currentTimeMillis();
            EventBus.getDefault().post(new CameraEBusMsg<Boolean>(264449, true));
        }
    }

    /**
     * The argument is in seconds, and startTime is backdated so getTimes() continues from it:
     * times=90 gives this.times=90000, startTime=now-90000, and getTimes() returns about 90000 at
     * once.
     */
    public void started(long times) {
        if (!isStarted) {
            isStarted = true;
            this.times = times * 1000;
            this.startTime = System.currentTimeMillis() - this.times;
            EventBus.getDefault().post(new CameraEBusMsg<Boolean>(264449, true));
        }
    }

    public void stoped() {
        if (isStarted) {
            isStarted = false;
            // The final duration must be stored before startTime is cleared, because getTimes()
            // stops recomputing once isStarted is false.
            times = System.currentTimeMillis() - startTime;
            startTime = 0;
            isSensorRecOn = false;
            EventBus.getDefault().post(new CameraEBusMsg<Boolean>(264449, false));
        }
    }

    @Override
    public String toString() {
        return "RecordInfo{" +
                "isStarted=" + isStarted +
                ", isSensorRecOn=" + isSensorRecOn +
                ", uiHistoryStatus=" + uiHistoryStatus +
                '}';
    }
}
