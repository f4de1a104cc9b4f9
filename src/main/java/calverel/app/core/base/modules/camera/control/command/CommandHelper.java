package calverel.app.core.base.modules.camera.control.command;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import calverel.app.core.base.modules.camera.control.command.config.CmdEntry;

import java.util.Map;

public class CommandHelper {
    /** Puts the api's own command text under its name, replacing what a config put there. */
    public static void putDefault(Map<String, CmdEntry> commands, AbsApi key) {
        commands.put(key.name(), new CmdEntry(key.cmd));
    }

    /** Firmware of the eeasytech/lombotech SoC families, which pages its file lists. */
    public static boolean isSelfDeveloped(Device device) {
        return device != null && ("eeasytech".equalsIgnoreCase(device.soc) || "lombotech".equalsIgnoreCase(device.soc));
    }
}
