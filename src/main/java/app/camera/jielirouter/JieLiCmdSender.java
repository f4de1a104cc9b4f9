package app.camera.jielirouter;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import app.camera.jielirouter.protocol.CommandBuilder;
import app.camera.jielirouter.protocol.RemoteResponse;
import calverel.app.core.base.modules.camera.control.command.config.CmdEntry;
import common.net.message.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Device commands of a JieLi camera, sent over its CTP channel (DeviceManager) with the topics of
 * its command table (paramMap, from CmdTable). A command the table has no topic for answers -99;
 * the commands not overridden here are not JieLi commands (the base answers -99 for them).
 */
public class JieLiCmdSender extends AbsDevApiSender {

    /** set while the router connects the camera */
    public boolean connecting;
    public Map<String, CmdEntry> paramMap = new HashMap<>();

    /** The channel is the camera's session. */
    @Override
    public Response logon(Device dev) {
        return manager(dev).open() ? new Response() : new Response(CODE_FAILED);
    }

    /** The channel stays open while the camera is connected: leaving the preview ends nothing. */
    @Override
    public Response logout(Device dev) {
        return new Response();
    }

    @Override
    public Response setMediaRecordStatus(Device dev, boolean start) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("status", start ? "1" : "0");
        return recordStatusSent(dev, start, put(dev, AbsApi.Media_Video_SetRecordStatus, params));
    }

    /** The reply's "status" and "time" are written into recordInfo by DeviceManager. */
    @Override
    public Response getMediaRecordStatus(Device dev) {
        return query(dev, AbsApi.Media_Video_SetRecordStatus);
    }

    @Override
    public Response getMediaRecordDuration(Device dev) {
        RemoteResponse r = query(dev, AbsApi.Media_Video_SetRecordStatus);
        if (r.isSuccess() && r.body.getParams().containsKey("time")) {
            dev.recordInfo.times = JieliUtils.getIntValue(r.body.getParams(), "time") * 1000L;
            if (dev.recordInfo.isStarted) {
                dev.recordInfo.startTime = System.currentTimeMillis() - dev.recordInfo.times;
            }
        }
        return r;
    }

    @Override
    public Response setVoiceMicrophone(Device dev, boolean on) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mic", on ? "1" : "0");
        Response r = put(dev, AbsApi.Config_Voice_Microphone, params);
        if (r.isSuccess()) {
            dev.params.voiceMicrophone = on ? 1 : 0;
        }
        return r;
    }

    public Response setDeviceReset(Device dev) {
        return put(dev, AbsApi.Manage_Reset_Config, new ArrayMap<String, String>());
    }

    /** The phone's local time, yyyyMMddHHmmss. */
    public Response setDeviceDatetime(Device dev) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        return put(dev, AbsApi.Basic_Device_SetDate, params);
    }

    public DeviceManager manager(Device dev) {
        DeviceManager manager = DeviceManager.getInstance();
        manager.curDevice = dev;
        return manager;
    }

    public RemoteResponse put(Device dev, AbsApi api, ArrayMap<String, String> params) {
        String topic = JieliUtils.getCompatibleTopic(paramMap, api.name());
        return topic == null ? new RemoteResponse(null) : manager(dev).send(CommandBuilder.buildCommand(topic, params));
    }

    public RemoteResponse query(Device dev, AbsApi api) {
        String topic = JieliUtils.getCompatibleTopic(paramMap, api.name());
        return topic == null ? new RemoteResponse(null) : manager(dev).send(CommandBuilder.buildQuery(topic));
    }
}
