/*
 * Reacts to device state. onResponse stores SD-card status through a StateParamWriter and the work
 * mode reported with the battery status. onEvent handles pushed device messages about storage,
 * recording, emergency recording and GPS; it updates camera.status and camera.recordInfo and posts
 * CameraEBusMsg notifications on the default EventBus. lastGpsData carries the last usable GPS fix
 * between events so that each new sample is built against it.
 */
package app.camera.command.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.camera.command.writer.StateParamWriter;
import app.gps.model.GpsData;
import app.gps.util.GpsValidator;
import common.net.message.MapResponse;
import common.net.message.Request;
import common.net.message.Response;

import java.util.Map;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class StateCommandHandler extends CommandHandler {
    public StateParamWriter stateWriter = new StateParamWriter();
    /**
     * Last fix that passed GpsValidator.isUsable. It is null until the first such fix and is
     * passed to each new GpsData as the previous sample.
     */
    public GpsData lastGpsData = null;
    @Override
    public void onResponse(AbsApi api, Response response) {
        if (response instanceof MapResponse) {
            if (response.code != 0) {
                return;
            }
            Map<String, String> maps = ((MapResponse) response).values;
            if (maps == null) {
                return;
            }
            Device camera = (Device) response.device;
            switch (api) {
                case DEV_SDCARD_STATUS_QUERY:
                    stateWriter.write(camera, maps);
                    break;
                case DEV_GET_BATTERY_STATUS:
                    camera.status.workMode = ((MapResponse) response).values.get("workmode");
                    break;
            }
        }
    }


    @Override
    public String buildRequestParam(AbsApi api, Request request) {
        switch (api) {
        }
        // No api has a case here, so every request gets an empty parameter.
        return "";
    }

    @Override
    public void onEvent(Device camera, Object event, Object data) {
        // The event must be this enum type; any other type throws ClassCastException, and a null
        // event throws when switched on.
        HisiMailMsg msg = (HisiMailMsg) event;
        switch (msg) {
            case STORAGEMNG_DEV_UNPLUGED:
                // Unplugging marks the card unplugged and forces recording to stopped before the new
                // state is posted.
                camera.status.sdcardState = DeviceStatus.SD_UNPLUGGED;
                camera.recordInfo.stoped();
                EventBus.getDefault().post(new CameraEBusMsg<>(589832, camera.status.sdcardState));
                break;
            case STORAGEMNG_SD_AVAILABLE:
            case STORAGEMNG_MOUNTED:
                // When storage becomes available, card presence and recording status are queried
                // again through the camera service, and the current sdcardState is posted. Without
                // the service module nothing is queried or posted.
                CameraService service = DalterexSDK.getModule(CameraService.class);
                if (service != null) {
                    service.cmdSender.sdcardPresentQuery(camera);
                    service.cmdSender.getMediaRecordStatus(camera);
                    EventBus.getDefault().post(new CameraEBusMsg<>(589832, camera.status.sdcardState));
                }
                break;
            case STATEMNG_START:
                // Start and stop messages are ignored while recordInfo.isOperating is set, so they
                // do not override an operation in progress.
                if (!camera.recordInfo.isOperating) {
                    camera.recordInfo.started();
                }
                break;
            case STATEMNG_STOP:
                if (!camera.recordInfo.isOperating) {
                    camera.recordInfo.stoped();
                }
                break;
            case STATEMNG_EMR_BEGIN:
                // Emergency recording starts normal recording only if recording is neither started
                // nor being operated on. The sensor flag is set and posted in every case.
                if (!camera.recordInfo.isStarted && !camera.recordInfo.isOperating) {
                    camera.recordInfo.started();
                }
                camera.recordInfo.isSensorRecOn = true;
                EventBus.getDefault().post(new CameraEBusMsg<>(264450, true));
                break;
            case STATEMNG_EMR_END:
                camera.recordInfo.isSensorRecOn = false;
                EventBus.getDefault().post(new CameraEBusMsg<>(264450, false));
                break;
            case GPS_RTDATA:
                JSONObject json = (JSONObject) data;
                String value = json.optString("info");
                GpsData gpsData = new GpsData(value, lastGpsData);
                if (gpsData.isValid()) {
                    // While gpsStatus still holds -99, the first valid sample sets it and posts
                    // one message. The next check then sees equal values, so the change message is
                    // posted only on later status changes.
                    if (camera.status.gpsStatus == -99) {
                        camera.status.gpsStatus = gpsData.status;
                        EventBus.getDefault().post(new CameraEBusMsg<>(589831, camera.status.gpsStatus));
                    }
                    if (camera.status.gpsStatus != gpsData.status) {
                        camera.status.gpsStatus = gpsData.status;
                        EventBus.getDefault().post(new CameraEBusMsg<>(265731, gpsData));
                    }
                    // Only usable samples replace lastGpsData and are posted; valid but unusable
                    // samples still update the status above.
                    if (GpsValidator.isUsable(gpsData)) {
                        lastGpsData = gpsData;
                        EventBus.getDefault().post(new CameraEBusMsg<>(265729, gpsData));
                    }
                }
                break;
        }
    }
}
