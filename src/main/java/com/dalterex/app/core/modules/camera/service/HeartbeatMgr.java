/*
 * Keeps a connected camera alive and polls it. start() first stops the heartbeat of any other
 * device, then chooses by devApiType a socket handshake handler, a periodic keep-alive timer, or
 * both. Each timer tick sends a protocol-specific keep-alive through checkCmdMail, which counts
 * consecutive failures and may report a disconnect to CameraService. A second timer polls GPS when
 * the device supports it, and it cancels itself after repeated errors. isRunning is set by
 * initParam and cleared by stop, and it gates both timer tasks; socket failures arrive through
 * socketStopped, which either restarts the heartbeat or disconnects.
 */
package com.dalterex.app.core.modules.camera.service;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;

import ext.sdk.app.core.camera.cmd.ApiSender;
import ext.sdk.app.core.camera.protocol.base.ModeUtils;
import ext.sdk.app.core.camera.protocol.link.LinkConfig;
import ext.sdk.app.core.camera.protocol.link.LinkUtils;
import ext.sdk.app.core.camera.protocol.link.SocketShakeHandler;
import ext.sdk.app.core.camera.protocol.link.api1.MailSocketHandler;
import ext.sdk.app.core.camera.protocol.link.api10.Api10ShakeHandler;
import ext.sdk.app.core.camera.protocol.link.api3.Api3ShakeHandler;
import ext.sdk.app.core.camera.protocol.link.api5.Api5Client;
import ext.sdk.app.core.camera.protocol.link.api5.cmd.Api5Cmd;
import ext.sdk.app.core.camera.protocol.link.api6.Api6ShakeHandler;
import ext.sdk.app.core.camera.protocol.link.api7.Api7Capability;
import ext.sdk.app.core.camera.protocol.link.api7.Api7Cmd;
import ext.sdk.app.core.camera.protocol.link.api8.Api8Capability;
import ext.sdk.app.core.camera.protocol.link.api8.Api8Client;
import ext.sdk.app.core.camera.protocol.link.ctp.CtpCapability;
import ext.sdk.app.core.camera.protocol.link.ctp.CtpClient;
import ext.sdk.app.core.camera.protocol.link.ctp.msg.CtpMsgBuilder;
import ext.sdk.app.core.camera.protocol.link.gps.GpsCheck;
import app.shared.main.core.data.prefs.PrefStore;
import app.core.util.Logger;
import app.core.util.ThreadUtils;
import ext.sdk.common.net.msg.RspMsg;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatMgr implements SocketShakeHandler.Listener {
    public static final String TAG = "HeartbeatMgr";
    // mail box query time interval, (ms)
    public static int MAIL_CHECK_PERIOD = 4000;
    /**
     * GPS polling period in ms; the GPS timer's first run is immediate.
     */
    public static int GPS_CHECK_PERIOD = 1000;

    /**
     * Consecutive failed keep-alive replies after which a disconnect is reported, if LinkConfig
     * allows timeout disconnects.
     */
    public static final int MAIL_CHECK_ERR = 3;
    /**
     * Reply object returned as the result for devApiType 11 and 8, where no keep-alive request is
     * sent.
     */
    public final RspMsg successRspMsg = new RspMsg();

    public Timer httpMailTimer;
    public Timer gpsPosTimer;

    public final CameraService cameraService;
    /**
     * Kept after stop so that start() can compare the next device against it.
     */
    public Device curDevice;

    public boolean isRunning;// 是否允许执行定时任务
    /**
     * Static, so pausing affects every instance's keep-alive task.
     */
    public static boolean isPaused = false;// 定时邮箱查询是否暂停
    /**
     * Starts true, so GPS position polling does nothing until this is set to false.
     */
    public static boolean isGpsPaused = true;// 定时GPS查询是否暂停
    //for none-gps cam check
    public int gpsErrCount = 0;
    public SocketShakeHandler socketShakeHandler;

    public HeartbeatMgr(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    private void _startHeartbeat(Device device) {
        Logger.info(TAG, "start heartbeat:" + device.deviceName);
        this.curDevice = device;
        initParam();
        // For devApiType 1, a device reporting mail socket support (1) runs the socket alongside
        // the timer. Once the number of attempts stored in PrefStore reaches
        // MAIL_SOCKET_SUPPORT_CHECK_TIME, and support is not -1, only the timer runs. Otherwise
        // one more attempt is recorded and the socket is tried again: a stored count of 2 becomes
        // 3 and the socket runs, and on the next start only the timer runs.
        if (device.devApiType == 1) {
            int checkTime = PrefStore.getInt(MAIL_SOCKET_SUPPORT_CHECK_TIME_KEY + device.devUuid + "_tagint", 0).intValue();
            if (device.supportMailSocket == 1) {
                socketShakeHandler = new MailSocketHandler();
                socketShakeHandler.start(curDevice, this);
                startHttpTimer();
            } else if (checkTime >= MAIL_SOCKET_SUPPORT_CHECK_TIME && device.supportMailSocket != -1) {
                startHttpTimer();
            } else {
                // count the attempts to probe mail socket support of this device
                if (!TextUtils.isEmpty(device.devUuid)) {
                    // The count is persisted only for a non-empty uuid, so a device without one
                    // probes the socket on every start.
                    PrefStore.putInt(MAIL_SOCKET_SUPPORT_CHECK_TIME_KEY + device.devUuid + "_tagint", checkTime + 1);
                }
                startHttpTimer();
                socketShakeHandler = new MailSocketHandler();
                socketShakeHandler.start(curDevice, this);
            }
        } else if (device.devApiType == 3) {
            socketShakeHandler = new Api3ShakeHandler();
            socketShakeHandler.start(curDevice, this);
            startHttpTimer();
        } else if (device.devApiType == 6) {
            // devApiType 6 relies on the socket handler alone and starts no timers.
            socketShakeHandler = new Api6ShakeHandler();
            socketShakeHandler.start(curDevice, this);
        } else if (device.devApiType == 10) {
            socketShakeHandler = new Api10ShakeHandler();
            socketShakeHandler.start(curDevice, this);
            startHttpTimer();
        } else {
            startHttpTimer();
        }
    }


    /**
     * Clears the counter that caps restarts in socketStopped; initParam does not reset it, so
     * restarts accumulate across heartbeat starts until this is called.
     */
    public void initParamWhenConnect() {
        mailSocketErrorCount = 0;
    }

    /**
     * A repeat call for an equal device that is still running does nothing; any other current
     * device, or a stopped one, is stopped and started anew.
     */
    public synchronized void start(Device device) {
        if (curDevice != null) {
            if (curDevice.equals(device) && isRunning) {
                return;
            } else {
                stop(curDevice);
            }
        }
        _startHeartbeat(device);
    }

    public void stop(Device device) {
        // Requests for a device other than the current one are ignored; this test compares
        // references, while start() uses equals.
        if (curDevice != null && curDevice != device) {
            return;
        }

        Logger.info(TAG, "stop heartbeat,isRunning:" + isRunning);
        // Teardown happens only while running; curDevice is kept.
        if (isRunning) {
            if (socketShakeHandler != null) {
                socketShakeHandler.stop();
                socketShakeHandler = null;
            }
            stopHttpTimer();
            isRunning = false;
        }
    }

    public void restart(Device device) {
        Logger.info(TAG, "restart heartbeat.");
        // Stops the current device rather than the argument, so the old heartbeat is cleared even
        // when the argument differs.
        stop(curDevice);
        start(device);
    }

    public synchronized void destroy() {
        if (curDevice != null) {
            stop(curDevice);
        }
        Logger.info(TAG, "destroy heartbeat.");
    }

    public static final String MAIL_SOCKET_SUPPORT_CHECK_TIME_KEY = "MAIL_SOCKET_SUPPORT_CHECK_TIME";
    public static final int MAIL_SOCKET_SUPPORT_CHECK_TIME = 3;
    public int hbCount = 0;
    public int tireQueryTireErrCount = 0;

    /**
     * query mail box cmd
     */
    private boolean checkCmdMail(Device device) {
        // hbCount decides when the default branch sends its extra mailbox queries.
        hbCount++;
        System.currentTimeMillis();
        RspMsg resp;

        // Every branch assigns resp, because its ret is read after the branches to count failures.
        if (curDevice.devApiType == 4) {
            resp = CtpClient.getInstance().send(CtpMsgBuilder.build("CTP_KEEP_ALIVE", new ArrayMap<>()));
        } else if (curDevice.devApiType == 7) {
            resp = Api7Cmd.keepAlive(true);
        } else if (curDevice.devApiType == 11) {
            resp = successRspMsg;
        } else if (curDevice.devApiType == 8) {
            // A dropped client connection is reconnected here, and the tick counts as success.
            if (!Api8Client.getInstance().connection.isConnected()) {
                Api8Client.getInstance().connect();
            }
            resp = successRspMsg;
        } else if (curDevice.devApiType == 5) {
            resp = Api5Client.getInstance().send(Api5Cmd.build(286331153));
        } else if (curDevice.devApiType == 10) {
            resp = ApiSender.send(device, AbsApi.Basic_Msg_MailBox, null);
        } else {
            // With hbCount 6, both MailBox_2 (6%2) and MailBox_3 (6%3) are sent, each after a 1 s
            // sleep, and MailBox_3's reply replaces resp. With hbCount 4 only MailBox_2 is sent,
            // and its reply is ignored.
            resp = ApiSender.send(device, AbsApi.Basic_Msg_MailBox, null);

            if (hbCount % 2 == 0) {
                ThreadUtils.sleep(1000);
                ApiSender.send(device, AbsApi.Basic_Msg_MailBox_2, null);
            }

            if (hbCount % 3 == 0) {
                ThreadUtils.sleep(1000);
                resp = ApiSender.send(device, AbsApi.Basic_Msg_MailBox_3, null);
            }

            // For devApiType 2 the reply that is checked is that of the microphone query, sent
            // last.
            if (curDevice.devApiType == 2) {
                ThreadUtils.sleep(1000);
                ApiSender.send(device, AbsApi.DEV_SDCARD_STATUS_QUERY, null);
                // options query: mic on/off
                resp = ApiSender.send(device, AbsApi.Config_QUERY_Voice_Microphone, null);
                // Tire queries stop after two consecutive rounds in which both the front tire and
                // the voltage queries fail (count 0→1→2); any success resets the count, and only
                // initParam re-enables the queries after that.
                if (ModeUtils.isMode(AppMode.xbhk, AppMode.theta) && tireQueryTireErrCount < 2) {
                    RspMsg tireResp = ApiSender.send(device, AbsApi.Tire_info_front, null);
                    ApiSender.send(device, AbsApi.Tire_info_rear, null);
                    RspMsg resp2 = ApiSender.send(device, AbsApi.Config_Volgate_level, null);
                    if (!tireResp.isOk() && !resp2.isOk()) {
                        tireQueryTireErrCount++;
                    } else {
                        tireQueryTireErrCount = 0;
                    }
                }
            }

        }

        // ret 0 means success, so only consecutive failures accumulate.
        if (resp.ret == 0) {
            mailTimeOutCount = 0;
        } else {
            mailTimeOutCount++;
        }

        // The disconnect is triggered from the third consecutive failure onward, on every further
        // failure as well, because the count is not reset here.
        if (LinkConfig.isTimeoutDisconnect() && mailTimeOutCount >= MAIL_CHECK_ERR) {
            cameraService.deviceDisconnect(curDevice);
        }
        return resp.ret == 0;
    }

    public int mailTimeOutCount = 0;

    /**
     * Runs on every heartbeat start: it enables the timer tasks and resets the error counters, but
     * not hbCount or mailSocketErrorCount.
     */
    private void initParam() {
        isRunning = true;
        tireQueryTireErrCount = 0;
        gpsErrCount = 0;
        mailTimeOutCount = 0;
    }

    private void startHttpTimer() {
        // Timers are created only when absent, so a repeat call keeps the existing schedule.
        if (httpMailTimer == null) {
            httpMailTimer = new Timer("HeartbeatMgr");
            // devType 7 polls every 2000 ms and others every 4000; the static period is
            // overwritten on each timer creation.
            if (curDevice.devType == 7) {
                MAIL_CHECK_PERIOD = 2000;
            } else {
                MAIL_CHECK_PERIOD = 4000;
            }
            httpMailTimer.schedule(new CmdMailTimerTask(),
                    MAIL_CHECK_PERIOD, MAIL_CHECK_PERIOD);
        }

        // GPS polling starts if the device has preview GPS capability, or if GPS may be queried
        // and any of the protocol capability checks reports GPS support.
        if (gpsPosTimer == null &&
                (curDevice.capacity.isSupportPreviewGps() || (LinkUtils.canQueryGps(curDevice) && (GpsCheck.isSupported(curDevice)
                        || CtpCapability.supportsGps(curDevice) || Api8Capability.supportsGps(curDevice)
                        || Api7Capability.supportsGps(curDevice))))) {
            gpsPosTimer = new Timer("HttpGpsPosition");
            gpsPosTimer.schedule(new GpsPosTimerTask(), 0, GPS_CHECK_PERIOD);
        }
    }

    private void stopHttpTimer() {
        // Fields are nulled after cancel so that startHttpTimer can create fresh timers, since a
        // cancelled Timer cannot be rescheduled.
        if (this.httpMailTimer != null) {
            httpMailTimer.cancel();
            httpMailTimer = null;
        }

        if (this.gpsPosTimer != null) {
            gpsPosTimer.cancel();
            gpsPosTimer = null;
        }
    }

    public int mailSocketErrorCount = 0;

    @Override
    public synchronized void socketStopped(int msg) {
        // Only -1, a socket failure, is handled. After MAIL_SOCKET_SUPPORT_CHECK_TIME restarts,
        // further failures are only logged. Otherwise it waits 2 s; if the phone is still bound to
        // the device network, it counts the failure and restarts, and if not, it stops the timers
        // and reports a disconnect.
        if (msg == -1) {
            if (mailSocketErrorCount >= MAIL_SOCKET_SUPPORT_CHECK_TIME) {
                Logger.warn(TAG, "socketStopped >= " + "MAIL_SOCKET_SUPPORT_CHECK_TIME");
                return;
            }

            PhoneService phoneService = DalterexSDK.getModule(PhoneService.class);
            if (phoneService == null) {
                return;
            }

            ThreadUtils.sleep(2000);
            if (phoneService.netMgr.isBindDevNetwork()) {
                mailSocketErrorCount++;
                restart(curDevice);
            } else {
                Logger.warn(TAG, "socketStopped not isBindDevNetwork");
                stopHttpTimer();
                isRunning = false;
                cameraService.deviceDisconnect(curDevice);
            }
        }
    }

    public class CmdMailTimerTask extends TimerTask {
        private CmdMailTimerTask() {
        }

        @Override
        public void run() {
            // The keep-alive is skipped while stopped or paused, so failures are not counted then.
            if (!isRunning || isPaused) {
                return;
            }

            checkCmdMail(curDevice);
        }
    }

    public class GpsPosTimerTask extends TimerTask {
        private GpsPosTimerTask() {
        }

        @Override
        public void run() {
            if (isRunning && !isGpsPaused) {
                RspMsg ret = cameraService.cmdSender.queryRtsGpsInfo(curDevice);
                // A success, or preview GPS capability, resets the count. Failures 1 to 11 raise
                // gpsErrCount to 11, and the 12th failure sees 11 > 10 and cancels this timer.
                if (ret.isOk() || curDevice.capacity.isSupportPreviewGps()) {
                    gpsErrCount = 0;
                } else {
                    if (gpsErrCount > 10) {
                        if (gpsPosTimer != null) {
                            gpsPosTimer.cancel();
                            gpsPosTimer = null;
                        }
                        Logger.warn(TAG, "this device is not support preview gps ,timer canceled.");
                    } else {
                        gpsErrCount++;
                    }
                }
            }

            // The GPS signal query runs on every tick while running, even when position polling is
            // paused.
            if (isRunning) {
                cameraService.cmdSender.queryGpsSignal(curDevice);
            }
        }
    }

}
