package app.kit.client.base;

import android.app.Activity;
import android.content.Context;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.android.client.core.device.capability.CapabilityBase;
import app.device.oem.BaseCapabilities;
import app.device.oem.PoliceBodyCameraCapabilities;
import lib.shared.app.core.AppRuntime;

/**
 * Holder of app-wide objects: the application context, the main screen, the capability set of
 * each device and a few app switches.
 */
public class AppHolder {

    public static final AppHolder instance = new AppHolder();

    /** The holder, its context taken from the module registry once that is set up. */
    public static AppHolder getInstance() {
        if (instance.context == null) {
            instance.context = DalterexSDK.getContext();
        }
        return instance;
    }

    public Context context;
    /** written by MainActivity */
    public Activity mainActivity;
    public final CapabilityManager capabilityManager = new CapabilityManager();
    public final CameraHelper cameraHelper = new CameraHelper();
    public final Session session = new Session();
    public final Components components = new Components();

    public static class CapabilityManager {
        public final CapabilityBase standard = new BaseCapabilities();
        public final CapabilityBase bodyCamera = new PoliceBodyCameraCapabilities();

        /** Body cameras (useType 3) have their own set; every other camera the standard one. */
        public CapabilityBase getCapability(Device device) {
            return device != null && device.getUseType() == 3 ? bodyCamera : standard;
        }
    }

    public static class CameraHelper {
        public CapabilityBase getFeatures(Device device) {
            return AppHolder.getInstance().capabilityManager.getCapability(device);
        }
    }

    public static class Session {
        public final SessionConfig config = new SessionConfig();
    }

    public static class SessionConfig {
        /** whether the local album shows its audio recordings */
        public boolean audioAlbum = true;

        public boolean getState() {
            return audioAlbum;
        }
    }

    public static class Components {
        /** the album features that need the camera's album capability (SocUtils.isLimitedAlbum) */
        public final AppRuntime.Switch featureToggle = new AppRuntime.Switch(true);
    }
}
