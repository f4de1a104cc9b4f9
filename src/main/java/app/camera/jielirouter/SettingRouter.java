package app.camera.jielirouter;

import android.content.Context;

import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.jielirouter.protocol.CommandBuilder;
import common.net.message.Response;

/**
 * Settings of a JieLi camera: the camera choice and the microphone, read over the CTP channel.
 */
public class SettingRouter extends AbsDeviceSettingRouter {

    public SettingRouter(Context context) {
        super(context);
    }

    @Override
    public Response loadingSettingItems(Device dev) {
        super.loadingSettingItems(dev);
        updateLabels(dev);
        DeviceManager.getInstance().curDevice = dev;
        return DeviceManager.getInstance().send(CommandBuilder.buildQuery("VIDEO_MIC"));
    }

    /**
     * Camera choices "0".."n-1", up to the last camera online (the same labels the command family
     * gives), so that switching cameras always reaches an online one.
     */
    @Override
    public void updateLabels(Device dev) {
        boolean[] online = dev.params.camOnlineOptions;
        int count = 1;
        for (int i = 0; i < online.length; i++) {
            if (online[i]) {
                count = i + 1;
            }
        }
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(i);
        }
        dev.params.camNumOptions = labels;
    }
}
