package lib.shared.app.core.device.command;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import common.net.message.Response;
import lib.common.app.device.camera.request.RequestBuilder;

/**
 * Reads and writes one camera setting through the command layer (blocking).
 */
public class ApiCaller {

    public static Response getConfig(Device device, AbsApi api) {
        return RequestBuilder.send(device, api);
    }

    /** The value goes to the handler of the api; when that builds nothing, it is appended to the command. */
    public static Response setConfig(Device device, AbsApi api, int value) {
        return RequestBuilder.execute(device, api, value, value, String.valueOf(value));
    }
}
