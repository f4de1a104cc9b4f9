package app.kit.client.ui.flow.tasks;

import android.app.Activity;

import com.dalterex.app.ui.activity.fragment.CameraTabFragment;

import app.helper.SysViewUtil;

/**
 * What the add-camera guide dialog reports: the user goes to join the camera's Wi-Fi, and the
 * camera tab searches for it on return.
 */
public class GuideCallback {
    public final Object owner;

    public GuideCallback(Object owner) {
        this.owner = owner;
    }

    public void onGotoWifiSettings(Activity activity) {
        CameraTabFragment.isGotoDiscover = true;
        SysViewUtil.openWifiSettings(activity);
    }
}
