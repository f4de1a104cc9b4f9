/*
 * Builds URLs for basic device commands by appending a value to the API type's url and sends
 * successful JSON responses to the matching BasicHelper updater. Device events are ignored.
 */
package app.camera.remote.handler;

import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import app.camera.remote.helper.BasicHelper;
import app.download.protocol.DataResponse;
import app.util.TimeUtils;
import common.net.message.Request;
import common.net.message.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BasicApiHandler extends BaseApiHandler {

    public BasicHelper basicHelper = new BasicHelper();


   @Override
   public void handleEvent(final Device device, final Object event, final Object data){

   }



    @Override
    public void onResponse(AbsApi apiType, Response response){
        // Only code 0 DataResponses whose data is not a String are handled, and that data is cast
        // to JSONObject.
        if(response.code == 0 && response instanceof DataResponse){
            Object data = ((DataResponse)response).data;
            if(null != data && !(data instanceof String)){
                JSONObject o = (JSONObject)data;
                Device device = (Device)response.device;

                switch (apiType){
                    case Basic_GetModel : basicHelper.updateModel(device, o);break;
                    case Basic_Device_GetCapability : basicHelper.updateCapability(device, o);break;
                    case Basic_Device_GetBaseinfo : basicHelper.updateBaseInfo(device,o);break;
                    case Basic_Msg_MailBox : basicHelper.updateMailBox(device,o);break;
                    default: break;
                }
            }
        }
    }

    @Override
    public String buildRequest(AbsApi apiType, Request request) {
        Device device = (Device) request.device;
        String url = getBaseUrl(apiType, device);

        switch (apiType){
            // Appends the phone's current local time as 14 digits, year through seconds, with no
            // separators.
            case Basic_Device_SetDate: url += new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());break;
            case Basic_Device_SetTimeZone:
                // Below API level N nothing is appended. The offset includes daylight saving at
                // this moment, and integer division by TimeUtils.HOUR drops any remainder.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    int timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis());
                    url +=( timeZone/TimeUtils.HOUR);
                }
                break;
            // The value comes from the payload JSON and is URI-encoded; a missing key appends an
            // empty string.
            case Manage_Wifi_Name: url += Uri.encode(((JSONObject)request.payload).optString("username"));break;
            case Manage_Wifi_Password: url += Uri.encode(((JSONObject)request.payload).optString("password"));break;
            case Basic_Device_SetLanguage: {
                DeviceParamInfo paramInfo = device.params;
                // The stored language index picks the entry from languageOptions; it must be
                // inside that array.
                url += paramInfo.languageOptions[paramInfo.language];
            }break;
            case UI_Into_Setting:
            case UI_Into_Playback:
                // The payload must be a Boolean: true appends "enter" and false appends "exit".
                url += (boolean)request.payload? "enter": "exit";break;
            default: break;
        }

        request.url = url;
        return "";
    }
}
