package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.kit.client.ui.device.DeviceHelper;
import app.settings.table.SettingTableFactory;
import lib.common.app.device.camera.request.RequestBuilder;
import testsupport.TestEnv;

/** The camera settings screen against the camera stand-in, connected the way the camera tab does. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingActivityTest {
    private Device device;

    @Before
    public void freshTable() {
        SettingTableFactory.instance = null;
    }

    @After
    public void stop() throws Exception {
        TestEnv.stopPrograms();
    }

    private CameraSettingActivity open(int api) throws Exception {
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        TestEnv.startCamera(api);
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.deviceDiscover(null);
        DalterexSDK.settingTable = SettingTableFactory.getInstance().selectTable(device);
        cameraService.deviceConnect(device);
        DeviceHelper.onDeviceConnected(RuntimeEnvironment.getApplication(), device);
        cameraService.setDeviceStick(device);
        CameraSettingActivity activity = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        waitFor(() -> row(activity, R.string.screens1_setting_reset) != null && names(activity).size() > 3);
        return activity;
    }

    /** A camera value as the stand-in holds it (command-string family). */
    private String camera(String property) throws Exception {
        return RequestBuilder.get("http://" + device.ipAddrStr + "/cgi-bin/config?action=get&property=" + property);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> names(CameraSettingActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.settingGroup.getChildCount(); i++) {
            names.add(((ConfigTableView) activity.settingGroup.getChildAt(i)).nameView.getText().toString());
        }
        return names;
    }

    private static ConfigTableView row(CameraSettingActivity activity, int name) {
        int at = names(activity).indexOf(activity.getString(name));
        return at < 0 ? null : (ConfigTableView) activity.settingGroup.getChildAt(at);
    }

    @Test
    public void listsTheRowsOfTheConnectedCamera() throws Exception {
        CameraSettingActivity activity = open(2);
        System.out.println("ROWS " + names(activity));
        ConfigTableView hours = row(activity, R.string.setting_table_name_24hour);
        assertTrue(hours.isChecked());
        assertEquals("English", row(activity, R.string.setting_table_name_language).textView.getText().toString());
    }
}
