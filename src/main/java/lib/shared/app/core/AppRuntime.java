package lib.shared.app.core;

import com.dalterex.app.core.modules.camera.model.Device;

import app.android.client.core.device.capability.CapabilityBase;
import app.kit.client.base.AppHolder;

/**
 * Runtime switches of the app: the feature set of a device and the app's settings.
 */
public class AppRuntime {

    public static final AppRuntime instance = new AppRuntime();

    public static AppRuntime getInstance() {
        return instance;
    }

    public final FeatureMatcher featureMatcher = new FeatureMatcher();
    public final Settings settings = new Settings();

    public static class FeatureMatcher {
        /** The capabilities of the device (sport panel, record control). */
        public CapabilityBase match(Device device) {
            return AppHolder.getInstance().capabilityManager.getCapability(device);
        }
    }

    public static class Settings {
        public final Switch configParams = new Switch(true);
    }

    /** An app setting that is on or off. configParams: take over every value of the all-values reply. */
    public static class Switch {
        public boolean enabled;

        public Switch(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
