/*
 * Supplies the default base URL for command handlers: the API type's own url field, whatever the
 * device.
 */
package app.camera.remote.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.base.CommandCallback;

public abstract class BaseApiHandler implements CommandCallback {

    @Override
    public String getBaseUrl(AbsApi apiType, Device device) {
        return apiType.url;
    }
}
