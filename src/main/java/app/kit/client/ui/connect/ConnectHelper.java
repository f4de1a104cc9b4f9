package app.kit.client.ui.connect;

import com.dalterex.app.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

import app.core.util.Logger;
import app.kit.client.ui.device.DeviceHelper;
import app.settings.table.SettingTableFactory;
import lib.common.app.device.camera.request.RequestBuilder;
import sdk.common.util.Task;

/**
 * Connects the known camera whose Wi-Fi the phone is on, and sends it the phone's time and reads
 * its settings once per app run.
 */
public class ConnectHelper {
    public static final String TAG = "ConnectHelper";
    /**
     * One-shot: the next resume of the camera tab returns from a Wi-Fi change made for the device
     * and must not start a connection.
     */
    public static boolean isForUpdateConnentDevWifi = false;
    public static boolean isCancelByManual = false;
    /**
     * Bssids of the devices synced in this run.
     */
    public static final Set<String> syncedDevices = new HashSet<>();

    public final BaseActivity activity;

    public ConnectHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * In the background: connects the camera of the current Wi-Fi if it is known and not yet
     * connected, makes it the shown device and tells the screens (event 264705).
     *
     * @param showResult toast the outcome
     */
    public void autoConnect(final boolean showResult) {
        new Task("auto_connect") {
            @Override
            public void vrun() {
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                Device dev = cameraService.getDeviceOfCurWiFi();
                if (dev == null || dev.isConnected() || dev.devType == 11 || dev.isOtherLogin()) {
                    return;
                }
                Logger.i(TAG, "auto connect " + dev.ssid);
                DalterexSDK.settingTable = SettingTableFactory.getInstance().selectTable(dev);
                cameraService.deviceConnect(dev);
                final boolean connected = dev.isConnected();
                if (connected) {
                    DeviceHelper.onDeviceConnected(activity, dev);
                    cameraService.setDeviceStick(dev);
                    if (needSyncData(dev)) {
                        syncDeviceData(true, dev);
                    }
                    EventBus.getDefault().post(new CameraEBusMsg<>(264705, dev));
                }
                if (showResult) {
                    activity.runOnUiThread(() -> activity.showToast(connected
                            ? R.string.comm_msg_camera_conncet_success : R.string.comm_msg_camera_conncet_failed));
                }
            }
        }.start();
    }

    public boolean needSyncData(Device device) {
        return !syncedDevices.contains(device.getBssid());
    }

    /**
     * Sets the camera's date and time zone from the phone and loads its setting values.
     *
     * @param blocking run on the calling thread (true) or on a new one
     */
    public void syncDeviceData(boolean blocking, final Device device) {
        Task task = new Task("sync_device_data") {
            @Override
            public void vrun() {
                RequestBuilder.send(device, AbsApi.Basic_Device_SetDate);
                RequestBuilder.send(device, AbsApi.Basic_Device_SetTimeZone);
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                if (cameraService.deviceRouter != null) {
                    cameraService.deviceRouter.loadingItemsIntoSetting(device);
                }
                syncedDevices.add(device.getBssid());
            }
        };
        if (blocking) {
            task.vrun();
        } else {
            task.start();
        }
    }
}
