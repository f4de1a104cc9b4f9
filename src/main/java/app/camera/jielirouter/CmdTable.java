package app.camera.jielirouter;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import calverel.app.core.base.modules.camera.control.command.config.CmdEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Command table of a JieLi camera: the CTP topic of each api the command sender uses, keyed by
 * AbsApi name (read through JieliUtils.getCompatibleTopic).
 */
public class CmdTable {

    public final Map<String, CmdEntry> entries = new HashMap<>();

    /** The JieLi cameras the app knows take the same topics. */
    public static CmdTable of(Device device) {
        CmdTable table = new CmdTable();
        table.put(AbsApi.Media_Video_SetRecordStatus, "VIDEO_CTRL");
        table.put(AbsApi.Config_Voice_Microphone, "VIDEO_MIC");
        table.put(AbsApi.Basic_Device_SetDate, "DATE_TIME");
        table.put(AbsApi.Manage_Reset_Config, "FACTORY_RESET");
        return table;
    }

    public void put(AbsApi api, String topic) {
        entries.put(api.name(), new CmdEntry(topic));
    }
}
