/*
 * Sends a command through RequestBuilder and keeps only its result code, wrapped as RspMsg.ret,
 * for link-level callers.
 */
package ext.sdk.app.core.camera.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import common.net.message.Response;
import ext.sdk.common.net.msg.RspMsg;
import lib.common.app.device.camera.request.RequestBuilder;

/**
 * Link-level form of a command (heartbeat): the command layer's result code as RspMsg.ret.
 */
public class ApiSender {

    public static RspMsg send(Device device, AbsApi api, Object param) {
        // With a parameter, the same object is passed twice, followed by its String.valueOf form;
        // null selects the parameterless send.
        Response response = param == null ? RequestBuilder.send(device, api)
                : RequestBuilder.execute(device, api, param, param, String.valueOf(param));
        RspMsg msg = new RspMsg();
        msg.ret = response.code;
        return msg;
    }
}
