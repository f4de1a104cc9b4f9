/*
 * Handles basic device commands. It builds the query text for logon, logout and clock setting, and
 * on a successful map response to the base-info query it passes the values to a BasicParamWriter
 * that stores them on the Device.
 */
package app.camera.command.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.command.writer.BasicParamWriter;
import common.net.message.MapResponse;
import common.net.message.Request;
import common.net.message.Response;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

public class BasicCommandHandler extends CommandHandler {
    public BasicParamWriter basicWriter = new BasicParamWriter();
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
                case Basic_Device_GetBaseinfo:
                    basicWriter.write(camera, maps);
                    break;
            }
        }
    }


    @Override
    public String buildRequestParam(AbsApi api, Request request) {
        Device camera = (Device) request.device;
        switch (api) {
            case Basic_Auth_Logon:
            case Basic_Auth_Logout:
                //此处query参数为设备IP
                return camera.appIp;
            case Basic_Device_SetDate:
                GregorianCalendar calendar = new GregorianCalendar();
                // Sends the phone's current local time as a 14-digit yyyyMMddHHmmss string.
                // Calendar.MONTH counts from zero, so the third month reads 2 and is written 03,
                // and every field is zero-padded to its width.
                return String.format("%04d%02d%02d%02d%02d%02d",
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND));
        }
        // Other apis, including the base-info query, carry no parameter.
        return "";
    }
}
