package app.callback;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import common.net.message.Request;
import common.net.message.Response;

/**
 * Contract of the command-string family handlers (app.camera.command.handler): the dispatcher
 * (RequestBuilder) asks for the command text and its parameters, hands the reply back, and passes
 * on the events the camera pushes.
 */
public interface CommandCallback {
    void onEvent(Device device, Object event, Object data);

    String resolveValue(AbsApi api, Device device);

    void onResponse(AbsApi api, Response response);

    String buildRequestParam(AbsApi api, Request request);
}
