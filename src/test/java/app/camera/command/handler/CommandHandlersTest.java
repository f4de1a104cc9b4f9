/*
 * Checks how camera command handlers turn device replies into Device parameters and build the
 * values sent back. A reply is a MapResponse built by reply() and fed to onResponse. The result is
 * then read back either through buildRequestParam or straight from cam.params. Requests wrap a
 * device and an optional data object; album paging reads its folder and range from a JSONObject.
 * The last test also covers the version-code preset config and the phone-locale-to-language
 * mapping, both driven by static fields set before the call.
 */
package app.camera.command.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.camera.remote.handler.ConfigApiHandler;
import calverel.app.core.base.modules.camera.control.command.VersionCodes;
import calverel.app.core.base.modules.camera.control.command.config.CmdEntry;
import calverel.app.core.base.modules.camera.control.command.config.DeviceConfig;
import calverel.app.core.base.modules.camera.control.command.config.preset.VersionCodeDeviceConfig;
import common.net.message.MapResponse;
import common.net.message.Request;

@RunWith(RobolectricTestRunner.class)
public class CommandHandlersTest {

    /**
     * keyValues is read in pairs, key then value, so its length must be even. For example,
     * ("value", "720P") gives values {value=720P}.
     */
    private static MapResponse reply(Device cam, int code, String... keyValues) {
        MapResponse r = new MapResponse();
        r.device = cam;
        r.code = code;
        r.values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            r.values.put(keyValues[i], keyValues[i + 1]);
        }
        return r;
    }

    /**
     * data carries per-command input such as a paging JSONObject; null is passed where the handler
     * reads only the device.
     */
    private static Request request(Device cam, Object data) {
        Request r = new Request();
        r.device = cam;
        r.data = data;
        return r;
    }

    /**
     * Only the name is filled in, because the resolution handler matches reply text against option
     * names.
     */
    private static DeviceParamInfo.RecordResolutionInfo res(String name) {
        DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
        info.name = name;
        return info;
    }

    @Test
    public void configRepliesBecomeDeviceParamsAndGoBackAsValues() {
        ConfigCommandHandler h = new ConfigCommandHandler();
        Device cam = new Device();
        cam.params.videoGraphicQCOptions.add(res("1080P"));
        cam.params.videoGraphicQCOptions.add(res("720P"));
        // "720P" is the second of the two options added above, so the chosen index becomes 1, and
        // the request side sends the same name back.
        h.onResponse(AbsApi.Config_Video_RecordResolution, reply(cam, 0, "value", "720P"));
        assertEquals(1, cam.params.videoGraphicQC.index);
        assertEquals("720P", h.buildRequestParam(AbsApi.Config_Video_RecordResolution, request(cam, null)));

        cam.params.timelapseRecDurationLabels = new String[]{"1H", "2H"};
        h.onResponse(AbsApi.Config_Parking_DurationLimit, reply(cam, 0, "value", "2H"));
        assertEquals("2H", h.buildRequestParam(AbsApi.Config_Parking_DurationLimit, request(cam, null)));
        // "30" is not one of the labels, yet the handler still stores it as the numeric duration
        // 30.
        h.onResponse(AbsApi.Config_Parking_DurationLimit, reply(cam, 0, "value", "30"));
        assertEquals(30, cam.params.timelapseRecDuration);

        // the all-values reply (position 17) and the power-supply entry (position 124)
        cam.params.gSensorOptions = new String[]{"LOW", "OFF"};
        // One key of the all-items reply is enough: gSensor "OFF" becomes the snapshot sensor
        // level, read back as "OFF".
        h.onResponse(AbsApi.Config_All_Items_Value, reply(cam, 0, "gSensor", "OFF"));
        assertEquals("OFF", h.buildRequestParam(AbsApi.Config_Snapshot_SensorLevel, request(cam, null)));
        h.onResponse(AbsApi.Config_Power_Supply_Mode, reply(cam, 0, "value", "2"));
        assertEquals(2, cam.params.powerSupplyMode);
        // A reply with code -99 leaves the earlier value 2 in place, so only the code-0 reply took
        // effect.
        h.onResponse(AbsApi.Config_Power_Supply_Mode, reply(cam, -99, "value", "1"));
        assertEquals(2, cam.params.powerSupplyMode);
    }

    @Test
    public void dateAndFileListRequestParams() throws Exception {
        Device cam = new Device();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The clock can tick over to the next second between taking this time and building the
        // request. For that reason either the time before or the time after the call is accepted.
        String before = format.format(new Date());
        String sent = new BasicCommandHandler().buildRequestParam(AbsApi.Basic_Device_SetDate, request(cam, null));
        assertTrue(sent, sent.equals(before) || sent.equals(format.format(new Date())));

        AlbumCommandHandler album = new AlbumCommandHandler();
        // folder, start and end map to the -dir, -start and -end query parts, in that order.
        JSONObject page = new JSONObject().put("folder", "Normal").put("start", "50").put("end", "99");
        assertEquals("&-dir=Normal&-start=50&-end=99",
                album.buildRequestParam(AbsApi.Album_Playback_FileList, request(cam, page)));
        // With only a folder given, the range falls back to start 0 and end 10000.
        assertEquals("&-dir=A&-start=0&-end=10000",
                album.buildRequestParam(AbsApi.Album_Playback_FileList, request(cam, new JSONObject().put("folder", "A"))));
    }

    @Test
    public void versionCodeResolutionsAndPhoneLanguage() {
        // "20" at positions two and three: a 1080P and a 720P choice
        Device cam = new Device();
        // ouliCode is static and is read while the config is built and refreshed. It is set first
        // and reset to null afterwards so that later tests start without it.
        VersionCodes.ouliCode = "0020000000";
        DeviceConfig config = new VersionCodeDeviceConfig().createForDevice(cam);
        config.onDeviceChanged(cam);
        VersionCodes.ouliCode = null;
        // Commands are keyed by the enum constant's name; rawValues and texts both come out as
        // [1080P, 720P].
        CmdEntry res = config.commands.get(AbsApi.Config_Video_RecordResolution.name());
        assertEquals("[1080P, 720P] [1080P, 720P]", Arrays.toString(res.rawValues) + " " + Arrays.toString(res.texts));

        // the phone's language as the camera's index: Japanese, Portuguese, Simplified and Traditional Chinese
        String sent = "";
        for (Locale phone : new Locale[]{Locale.JAPAN, new Locale("pt", "BR"), Locale.CHINA, Locale.TAIWAN}) {
            // curLocale is shared static state; each pass switches it before a fresh handler
            // builds the request, so the four indices, joined in order, read 9367.
            ConfigMgr.appInfo.curLocale = phone;
            sent += new ConfigApiHandler().buildRequest(AbsApi.Basic_Device_SetLanguage, request(cam, null));
        }
        assertEquals("9367", sent);
    }
}
