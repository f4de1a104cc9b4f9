package app.device.util;

import calverel.app.core.base.modules.camera.control.command.config.CmdEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * The command table of a connected device, keyed by AbsApi name.
 */
public class CmdMap {
    public final Map<String, CmdEntry> entries = new HashMap<>();

    public Map<String, CmdEntry> getEntries() {
        return entries;
    }
}
