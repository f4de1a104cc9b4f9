/*
 * Builds request parameters for Wi-Fi credential commands from a JSON object in request.data;
 * responses are ignored.
 */
package app.camera.command.handler;

import android.net.Uri;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import common.net.message.Request;
import common.net.message.Response;

import org.json.JSONObject;

public class ManageCommandHandler extends CommandHandler {
    @Override
    public void onResponse(AbsApi api, Response response) {}


    @Override
    public String buildRequestParam(AbsApi api, Request request) {
        Device camera = (Device) request.device;
        switch (api) {
            case Manage_Wifi_Name_And_Password:
                JSONObject json = (JSONObject) request.data;
                String uname = json.optString("username");
                String pw = json.optString("password");
                // The combined command writes its finished parameter straight into request.param
                // and returns an empty string. It fills the resolved command template's
                // placeholders with the percent-encoded username and password; a missing key
                // encodes as an empty string.
                request.param = String.format(resolveValue(api, camera), Uri.encode(uname), Uri.encode(pw));
                return "";
            case Manage_Wifi_Name:
                json = (JSONObject) request.data;
                // The name command and the password command each send only their one encoded
                // value.
                return Uri.encode(json.optString("username"));
            case Manage_Wifi_Password:
                json = (JSONObject) request.data;
                return Uri.encode(json.optString("password"));
        }
        return "";
    }
}
