/*
 * Shared base for the command handlers: it supplies an empty onEvent and a resolveValue that
 * returns the command string for an api. That method prefers a per-camera override from the
 * camera's cmdMap, keyed by the api's enum name, and falls back to the api's default cmd when the
 * camera, its map or the entry is null.
 */
package app.camera.command.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.callback.CommandCallback;
import calverel.app.core.base.modules.camera.control.command.config.CmdEntry;

public abstract class CommandHandler implements CommandCallback {
    @Override
    public void onEvent(Device camera, Object event, Object data) {

    }

    @Override
    public String resolveValue(AbsApi api, Device camera) {
        String jsonCmd = api.cmd;
        if (camera != null && camera.cmdMap != null) {
            CmdEntry entry = camera.cmdMap.getEntries().get(api.name());
            jsonCmd = entry != null ? entry.value : api.cmd;
        }
        return jsonCmd;
    }
}
