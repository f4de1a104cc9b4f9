package calverel.app.core.base.modules.camera.control.command.config;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import calverel.app.core.base.modules.camera.control.command.CommandHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The command table of a device, keyed by AbsApi name. The base table holds each api's own
 * command text; subclasses replace entries after calling super. Use: pick the config with
 * createForDevice, then hand it the device with onDeviceChanged.
 */
public class DeviceConfig {
    public String TAG = getClass().getSimpleName();
    public Map<String, CmdEntry> commands = new HashMap<>();
    public Device device;

    /** Every api that has a command text. */
    public void initCommands() {
        for (AbsApi api : AbsApi.values()) {
            if (api.cmd != null) {
                CommandHelper.putDefault(commands, api);
            }
        }
    }

    /** The basic and device queries only (login, base info, keep-alive, version, state). */
    public void initBasicCommands() {
        for (AbsApi api : AbsApi.values()) {
            if (api.cmd != null && (api.name().startsWith("Basic_") || api.name().startsWith("DEV_"))) {
                CommandHelper.putDefault(commands, api);
            }
        }
    }

    /** Fills in every api still missing from the table. */
    public void initDefaults() {
        for (AbsApi api : AbsApi.values()) {
            if (api.cmd != null && !commands.containsKey(api.name())) {
                CommandHelper.putDefault(commands, api);
            }
        }
    }

    /** Builds the table anew for the device. */
    public void onDeviceChanged(Device device) {
        this.device = device;
        commands.clear();
        initCommands();
    }

    /** The config class that fits the device; its table is built by onDeviceChanged. */
    public DeviceConfig createForDevice(Device device) {
        return new DeviceConfig();
    }
}
