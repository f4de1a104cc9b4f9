/*
 * Builds the value suffix for device setting commands from the device's params. Most values are
 * the option entry at the current index; the rest are fields appended as they are. Successful
 * responses for full capability and item queries go to ConfigHelper, with data passed on uncast.
 * Config_Simple_Setting uses altUrl as its base and sends no suffix.
 */
package app.camera.remote.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import app.camera.remote.helper.ConfigHelper;
import app.download.protocol.DataResponse;
import common.net.message.Request;
import common.net.message.Response;

import java.util.Arrays;
import java.util.Locale;

public class ConfigApiHandler extends BaseApiHandler {

    public ConfigHelper configHelper = new ConfigHelper();

    @Override
    public void onResponse(AbsApi apiType, Response response) {
        // Unlike the basic handler, data is passed to the helpers without a cast to JSONObject.
        if(response.code == 0 && response instanceof DataResponse){
            Object data = ((DataResponse)response).data;
            if(null != data && !(data instanceof String)){
                Device device = (Device)response.device;

                switch (apiType){
                    case Config_All_Capability : configHelper.updateAllCapability(device, data);break;
                    case Config_All_Items_Value : configHelper.updateAllItemsValue(device, data);break;
                    case Config_All_ADAS_Capability : configHelper.updateAdasCapability(device, data);break;
                    case Config_All_ADAS_Items_Value : configHelper.updateAdasItemsValue(device, data);break;
                }
            }
        }
    }

    @Override
    public void handleEvent(final Device device, final Object event, final Object data){

    }


    @Override
    public String getBaseUrl(AbsApi apiType, Device device){
        if(apiType == AbsApi.Config_Simple_Setting){
            return apiType.altUrl;
        }
        return super.getBaseUrl(apiType, device);
    }

    @Override
    public String buildRequest(AbsApi apiType, Request request) {
        // This returns before params is read, so a simple setting needs no device params.
        if(apiType == AbsApi.Config_Simple_Setting){
            return "";
        }

        // Returns only the suffix, starting from empty; request.url is not set here.
        String url = "";
        DeviceParamInfo params = ((Device)request.device).params;

        switch (apiType){
            case Basic_Device_SetLanguage : {
                // The position in this list is the code sent, so reordering or inserting entries
                // changes what each language sends.
                String[] options = new String[] { "EN", "FR", "ES", "PT", "DE", "IT", "ZH","TC",  "RU", "JA"};

                // The locale language is upper-cased and matched with contains; the first hit wins
                // and no hit falls back to index 0. For example, "de" becomes "DE" and gives 4; a
                // language in no entry gives 0. Chinese in the traditional script (or of Taiwan,
                // Hong Kong or Macau) is matched as "TC".
                Locale locale = DalterexSDK.configMgr.appInfo.curLocale;
                String language = locale.getLanguage().toUpperCase();
                if ("ZH".equals(language) && ("Hant".equals(locale.getScript()) || Arrays.asList("TW", "HK", "MO").contains(locale.getCountry()))) {
                    language = "TC";
                }
                int match = 0;
                for(int i=0; i < options.length; i++){
                    if(!language.contains(options[i])){
                        continue;
                    }

                    match = i;
                    break;
                }

                // The matched index is appended as a decimal number, e.g. "4" for German.
                url += match;
            } break;

            // Fields appended directly use Java's string conversion of the field's current value.
            case Config_Voice_Microphone : url += params.voiceMicrophone; break;
            // Indexed cases send the option text, not the index; the stored index must be inside
            // its options array or the lookup throws.
            case Config_Voice_SpeakerLevel : url += params.voiceSpeakerOptions[params.voiceSpeaker]; break;
            case Config_Video_Watermark : url += params.videoOsd; break;
            // Resolution sends the index held by videoGraphicQC.
            case Config_Video_RecordResolution : url += params.videoGraphicQC.index; break;
            case Config_Video_FileDuration : url += params.recordFileDurationOptions[params.recordFileDuration]; break;
            case Config_Video_ENC : url += params.videoEncodeOptions[params.videoEncode]; break;
            case Config_Snapshot_SensorLevel : url += params.gSensorOptions[params.gSensor]; break;
            case Config_Parking_RecFrame : url += params.timelapseRecFrameRateOptions[params.timelapseRecFrameRate]; break;
            case Config_Parking_DurationLimit : url += params.timelapseRecDurationOption[params.timelapseRecDuration]; break;
            case Config_Parking_Sensor : url += params.parkingSensorOptions[params.parkingSensor]; break;
            case Config_ANTI_FLICKER : url += params.antiFlickerOptions[params.antiFlicker]; break;
            case Config_Rear_Mirror : url += params.rearMirror; break;
            case Config_Video_WideDynamic : url += params.wdrSwitch; break;
            case Config_Parking_Mode : url += params.parkModeOptions[params.parkMode]; break;
            case Config_Voice_Ctrl_Switch : url += params.voiceCtrlSwitch; break;
            case Config_Device_ScreenSaverDuration : url += params.autoScreenSaverDurationOptions[params.autoScreenSaverDuration]; break;
            case Config_PowerOff_Delay : url += params.autoPowerOffDurationOptions[params.autoPowerOffDuration]; break;
            case Config_Preview_Rear_first : url += params.rearFirstPreviewSwitch; break;
            case Config_ALARM_ADAS : url += params.adasSwitch; break;
            case Config_Parking_Guard : url += params.parkProtect; break;
            case Config_Voice_StartUp : url += params.startupVoiceSwitch; break;
            case Config_Video_Vertical_FLIP : url += params.verticalMirrorMode; break;
            case Config_Video_Horizontal_MIRROR : url += params.horizontalMirrorMode; break;
            case Config_Voice_Tone : url += params.toneSwitch; break;
            case Config_Volgate_level_items : url += params.voltageOptions[params.voltageIndex]; break;
            case Config_Video_Exposure : url += params.movieExposureOptions[params.movieExposure]; break;
        }

        // API types with no case here return an empty suffix.
        return url;
    }
}
