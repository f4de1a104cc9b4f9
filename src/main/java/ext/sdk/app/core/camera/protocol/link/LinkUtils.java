package ext.sdk.app.core.camera.protocol.link;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.core.util.Logger;
import app.device.util.SocUtils;
import app.util.StringUtils;

public class LinkUtils {

    /** GPS can be polled while the camera is connected. */
    public static boolean canQueryGps(Device device) {
        return device != null && device.isConnected();
    }

    /** The connected camera, or null. */
    public static Device currentDevice() {
        CameraService service = DalterexSDK.getModule(CameraService.class);
        return service != null ? service.curConnectedDevice : null;
    }

    /**
     * Address of the camera the phone is joined to: the Wi-Fi's DHCP server / gateway (the camera
     * is the access point), else the connected camera's address.
     */
    public static String cameraAddress() {
        String ip = null;
        try {
            ip = SocUtils.getHostIp();
        } catch (Exception e) {
            Logger.warn("LinkUtils", "no Wi-Fi address: " + e);
        }
        if (StringUtils.isEmpty(ip)) {
            Device device = currentDevice();
            ip = device != null ? device.ipAddrStr : null;
        }
        return ip;
    }
}
