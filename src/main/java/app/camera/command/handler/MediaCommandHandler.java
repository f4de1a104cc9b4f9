/*
 * Handles media commands. onResponse turns the camera-count reply into a list of channel options
 * and passes work-mode state to a MediaParamWriter. buildRequestParam maps requested channels,
 * work modes and record actions to the strings the device expects.
 */
package app.camera.command.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.command.writer.MediaParamWriter;
import common.net.message.MapResponse;
import common.net.message.Request;
import common.net.message.Response;

import java.util.Map;

public class MediaCommandHandler extends CommandHandler {
    public MediaParamWriter mediaWriter = new MediaParamWriter();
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
                case Media_Play_GetCameraNum:
                    // A count of 3 yields the options "0", "1" and "2". A zero or negative count
                    // leaves the previous options in place, and a missing or non-numeric camnum
                    // makes Integer.valueOf throw.
                    int camNum = Integer.valueOf(maps.get("camnum"));
                    if (camNum > 0) {
                        camera.params.camNumOptions = new String[camNum];
                        for (int i = 0; i < camNum; i ++) {
                            camera.params.camNumOptions[i] = String.valueOf(i);
                        }
                    }
                    break;
                case Media_Work_GetWorkModeState:
                    mediaWriter.write(camera, maps);
                    break;
            }
        }
    }


    @Override
    public String buildRequestParam(AbsApi api, Request request) {
        switch (api) {
            case Media_Play_GetCameraChannel:
            case Media_Play_SwitchCamera:
                return (String)request.data;
            case Media_Work_SetWorkMode:
                // 0：拍照，1/2：录像
                switch ((Integer)request.data) {
                    case 0:
                        return "PHOTO";
                    case 1:
                    case 2:
                        return "NORM_REC";
                }
                break;
            case Media_Video_SetRecordStatus:
                // Only 1 sends "start"; every other value sends "stop", and null data throws on
                // unboxing.
                return (Integer)request.data == 1 ? "start" : "stop";
        }
        return "";
    }
}
