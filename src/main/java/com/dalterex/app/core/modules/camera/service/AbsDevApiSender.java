package com.dalterex.app.core.modules.camera.service;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.command.OptionMatcher;
import app.camera.remote.helper.ConfigHelper;
import common.net.message.MapResponse;
import common.net.message.Response;
import ext.sdk.app.core.camera.cmd.ApiSender;
import ext.sdk.common.net.msg.RspMsg;
import lib.common.app.device.camera.request.RequestBuilder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Device commands of the camera being used, all blocking (call them off the UI thread). This base
 * sends them through RequestBuilder, which serves the URL-API family (devApiType 1) and the
 * command-string family (devApiType 2); other families subclass it (JieLiCmdSender). A command
 * that those tables do not have answers code -99.
 */
public abstract class AbsDevApiSender {
    public static final int CODE_FAILED = -99;

    public Response logon(Device dev) {
        return RequestBuilder.send(dev, AbsApi.Basic_Auth_Logon);
    }

    public Response logout(Device dev) {
        return RequestBuilder.send(dev, AbsApi.Basic_Auth_Logout);
    }

    public Response setMediaRecordStatus(Device dev, boolean start) {
        return recordStatusSent(dev, start, RequestBuilder.sendCommandWithFlag(dev, AbsApi.Media_Video_SetRecordStatus, start));
    }

    /** A record start/stop the camera accepted starts or stops the record clock. */
    protected Response recordStatusSent(Device dev, boolean start, Response r) {
        if (r.isSuccess()) {
            if (start) {
                dev.recordInfo.started();
            } else {
                dev.recordInfo.stoped();
            }
        }
        return r;
    }

    /** The work-mode state reply carries the record state (written by the reply handler). */
    public Response getMediaRecordStatus(Device dev) {
        return RequestBuilder.send(dev, AbsApi.Media_Work_GetWorkModeState);
    }

    /** Refreshes the record state and writes device.recordInfo.times (ms). */
    public Response getMediaRecordDuration(Device dev) {
        Response r = getMediaRecordStatus(dev);
        dev.recordInfo.getTimes();
        return r;
    }

    public Response setAudioRecord(Device dev, boolean start) {
        Response r = RequestBuilder.sendCommandWithFlag(dev, AbsApi.Media_Audio_SetRecordStatus, start);
        if (r.isSuccess()) {
            dev.params.audioRecord = start ? 1 : 0;
        }
        return r;
    }

    /** The URL family sends the stored value: it is stored first and restored on failure. */
    public Response setVoiceMicrophone(Device dev, boolean on) {
        int old = dev.params.voiceMicrophone;
        dev.params.voiceMicrophone = on ? 1 : 0;
        Response r = RequestBuilder.sendCommandWithFlag(dev, AbsApi.Config_Voice_Microphone, on);
        if (!r.isSuccess()) {
            dev.params.voiceMicrophone = old;
        }
        return r;
    }

    /** Locks the running recording (emergency recording): the sensor-record mark shows. */
    public Response setLockVideo(Device dev) {
        Response r = RequestBuilder.sendCommandWithFlag(dev, AbsApi.Media_Video_Lock, true);
        if (r.isSuccess()) {
            dev.recordInfo.isSensorRecOn = true;
        }
        return r;
    }

    public Response setRearMirror(Device dev, int mirror) {
        int old = dev.params.rearMirror;
        dev.params.rearMirror = mirror;
        Response r = RequestBuilder.sendCommandWithParam(dev, AbsApi.Config_Rear_Mirror, String.valueOf(mirror));
        if (!r.isSuccess()) {
            dev.params.rearMirror = old;
        }
        return r;
    }

    public Response setSelectSdCard(Device dev, int index) {
        return new Response(CODE_FAILED);
    }

    /** The handlers send the chosen entry of the camera's level options ("12.4"). */
    public Response setParkingVoltageLevelSaving(Device dev, float volts) {
        dev.params.voltageIndex = OptionMatcher.match(dev.params.voltageOptions, String.format(Locale.US, "%.1f", volts));
        Response r = RequestBuilder.send(dev, AbsApi.Config_Volgate_level_items);
        if (r.isSuccess()) {
            dev.params.voltage = volts;
        }
        return r;
    }

    public Response sdcardPresentQuery(Device dev) {
        return RequestBuilder.send(dev, AbsApi.DEV_SDCARD_STATUS_QUERY);
    }

    /** These families push the live position through the mail box (GPS_RTDATA). */
    public RspMsg queryRtsGpsInfo(Device dev) {
        return ApiSender.send(dev, AbsApi.Basic_Msg_MailBox, null);
    }

    /**
     * The signal state known from the pushed positions (-99 = none yet). The satellites' levels the
     * camera reports ("32,28,40") are the bars of the GPS page (event 265732).
     */
    public RspMsg queryGpsSignal(Device dev) {
        RspMsg msg = new RspMsg();
        msg.ret = dev.status.gpsStatus == -99 ? -1 : 0;
        Response r = dev.devApiType == 4 ? new Response(CODE_FAILED) : RequestBuilder.send(dev, AbsApi.DEV_GPS_SIGNAL_QUERY);
        List<JSONObject> items = ConfigHelper.items(r.data);
        String levels = !r.isSuccess() ? null : r instanceof MapResponse ? ((MapResponse) r).values.get("value")
                : items.isEmpty() ? null : items.get(0).optString("value", null);
        if (levels != null) {
            dev.status.gpsSignalArray = levels.split(",");
            EventBus.getDefault().post(new CameraEBusMsg<>(265732, levels));
        }
        return msg;
    }
}
