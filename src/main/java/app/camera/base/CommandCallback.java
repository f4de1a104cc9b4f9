package app.camera.base;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import common.net.message.Request;
import common.net.message.Response;

/**
 * Contract of the URL family handlers (app.camera.remote.handler): the dispatcher (RequestBuilder)
 * asks for the base URL and the request, hands the reply back, and passes on the mail-box events.
 */
public interface CommandCallback {
    String getBaseUrl(AbsApi api, Device device);

    void handleEvent(Device device, Object event, Object data);

    void onResponse(AbsApi api, Response response);

    String buildRequest(AbsApi api, Request request);
}
