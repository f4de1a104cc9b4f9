/*
 * Tests the camera settings screen. open starts a camera program on port 80 from the shared sample
 * folder with a chosen API family and sp value. It then connects the camera as the camera tab
 * does, selects a setting table for the device, builds the activity and waits for its rows. The
 * tests click rows, dialogs and second pages, then read the camera's own values back over HTTP
 * through camera to check what was sent. freshTable clears the static setting table factory before
 * each test, so a table chosen for one camera is not reused for the next. Several tests stop the
 * program midway to check how a failed set is reported.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.fragment.custom.SettingSecondPageFragment;
import com.dalterex.app.ui.widget.BargraphView;
import com.dalterex.app.ui.widget.WheelView;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.util.SettingItem;
import app.kit.client.ui.device.DeviceHelper;
import app.settings.table.SettingTableFactory;
import app.widget.dialog.CommonDialog;
import lib.common.app.device.camera.request.RequestBuilder;
import testsupport.TestEnv;

/** The camera settings screen against the camera stand-in, connected the way the camera tab does. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingActivityTest {
    /**
     * Set by open and read by camera(), so camera() can only be called after open.
     */
    private Device device;

    @Before
    public void freshTable() {
        SettingTableFactory.instance = null;
    }

    @After
    public void stop() throws Exception {
        DalterexSDK.getModule(CameraService.class).destroy();
        TestEnv.stopPrograms();
    }

    private CameraSettingActivity open(int api, String... sp) throws Exception {
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        // With no extra argument the camera runs with sp "SI"; only the first extra argument is
        // used.
        startCamera(api, sp.length > 0 ? sp[0] : "SI");
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.deviceDiscover(null);
        // The table is chosen from the discovered device and stored in the SDK's static
        // settingTable field, whose items some tests later read.
        DalterexSDK.settingTable = SettingTableFactory.getInstance().selectTable(device);
        cameraService.deviceConnect(device);
        DeviceHelper.onDeviceConnected(RuntimeEnvironment.getApplication(), device);
        cameraService.setDeviceStick(device);
        CameraSettingActivity activity = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        // the rows are built again once the camera's values are read
        waitFor(() -> row(activity, R.string.setting_reset) != null && names(activity.settingGroup).size() > 3);
        return activity;
    }

    private static void startCamera(int api, String sp) throws Exception {
        // Serves stubs/camera/sample in place, with no copy, on port 80; --api picks the camera
        // family and --sp the sp value.
        TestEnv.startProgram("stubs/camera/CameraStandIn.java", 80, "stubs/camera/sample", "--api", "" + api, "--sp", sp);
    }

    /** What the stand-in answers a command of the command-string family ("get&property=..."). */
    private String camera(String action) throws Exception {
        // The action is appended as is, so callers put the property and value parameters inside
        // it.
        return RequestBuilder.get("http://" + device.ipAddrStr + "/cgi-bin/config?action=" + action);
    }

    private interface Check {
        /**
         * Unlike BooleanSupplier, a Check may throw, so checks can call camera() over HTTP.
         */
        boolean done() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        // Runs up to 150 rounds of a 100 ms sleep plus 100 ms of looper time, about 15 seconds in
        // all.
        for (int i = 0; i < 150 && !check.done(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(check.done());
    }

    private static List<String> names(ViewGroup rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every child is cast to ConfigTableView, so the group passed in must hold only
            // setting rows.
            names.add(((ConfigTableView) rows.getChildAt(i)).nameView.getText().toString());
        }
        return names;
    }

    private static ConfigTableView row(ViewGroup rows, String name) {
        // Returns null when no row has the name, which lets callers wait for a row to appear; with
        // duplicate names the first row wins.
        int at = names(rows).indexOf(name);
        return at < 0 ? null : (ConfigTableView) rows.getChildAt(at);
    }

    private static ConfigTableView row(CameraSettingActivity activity, int name) {
        return row(activity.settingGroup, activity.getString(name));
    }

    @Test
    public void listsTheRowsOfTheConnectedCamera() throws Exception {
        CameraSettingActivity activity = open(2);
        // in the order of the id filter (24 hours by its group), the rows without a value hidden
        int[] rows = {R.string.setting_table_name_24hour, R.string.setting_table_name_language,
                R.string.setting_table_name_sdcard_format, R.string.setting_gps_signal, R.string.setting_time,
                R.string.setting_reset};
        List<String> names = new ArrayList<>();
        for (int name : rows) {
            names.add(activity.getString(name));
        }
        assertEquals(names, names(activity.settingGroup));
        // The switch and the language text show the values the sample camera starts with.
        assertTrue(row(activity, R.string.setting_table_name_24hour).isChecked());
        assertEquals("English", row(activity, R.string.setting_table_name_language).textView.getText().toString());
    }

    @Test
    public void switchingARowAndFactoryResetSetTheCameraAndTheRow() throws Exception {
        CameraSettingActivity activity = open(2);
        row(activity, R.string.setting_table_name_24hour).performClick();
        // Waits on the app's own table item to read 0 before asking the camera, so the set has
        // been sent.
        waitFor(() -> DalterexSDK.settingTable.items.get(0x36).value == 0);
        // 12H follows the toggle from the 24H the camera started with.
        assertTrue(camera("get&property=Camera.Menu.HoursType").contains("value=12H"));
        assertFalse(row(activity, R.string.setting_table_name_24hour).isChecked());

        // factory reset, confirmed: the camera and the row are back at 24H
        row(activity, R.string.setting_reset).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).confirmView.performClick();
        waitFor(() -> row(activity, R.string.setting_table_name_24hour).isChecked());
        assertTrue(camera("get&property=Camera.Menu.HoursType").contains("value=24H"));

        // a switch the camera does not take goes back
        TestEnv.stopPrograms();
        // Clearing the toast log makes the wait below see only a toast from this click.
        ShadowToast.reset();
        row(activity, R.string.setting_table_name_24hour).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.comm_msg_set_failed), ShadowToast.getTextOfLatestToast());
        // After the failed set the row is checked again, back at its previous state.
        assertTrue(row(activity, R.string.setting_table_name_24hour).isChecked());
    }

    @Test
    public void sdFormatAsksThenFormatsTheCard() throws Exception {
        CameraSettingActivity activity = open(2);
        row(activity, R.string.setting_table_name_sdcard_format).performClick();
        // Idling lets the format page open before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_sdcard_format).performClick();
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Before confirming, the card still lists .mp4 files, so their absence afterwards shows
        // the format ran.
        assertTrue(camera("dir&property=Normal&format=all").contains(".mp4"));
        confirm.confirmView.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.comm_msg_set_success), ShadowToast.getTextOfLatestToast());
        assertFalse(camera("dir&property=Normal&format=all").contains(".mp4"));
    }

    @Test
    public void voltagePageConfirmSendsTheChosenLevel() throws Exception {
        CameraSettingActivity activity = open(1);
        row(activity, R.string.setting_voltage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the camera's 12.0 is preselected; the user turns the 12V wheel to 12.4 and confirms
        WheelView levels = activity.findViewById(R.id.wl_voltage_type_item);
        // Scrolls six item heights past the preselected level. The ACTION_UP touch then ends the
        // scroll as a finger lift would.
        levels.scrollTo(0, 6 * levels.itemHeight);
        levels.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Gives the wheel 500 ms of looper time to finish before confirming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.iv_btn_confirm).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.comm_msg_save_success), ShadowToast.getTextOfLatestToast());
        // The camera reports the level as a quoted string.
        assertTrue(camera("get&property=VoltageLevel").contains("\"12.4\""));
    }

    @Test
    public void gpsPageShowsTheSatellitesBars() throws Exception {
        // The same GPS check runs for the URL family here and for the command-string family below.
        showsTheGpsBars(open(1));
    }

    @Test
    public void commandCameraWithGpsOffersItsGpsPage() throws Exception {
        // the capability (GPS) comes with its device info
        showsTheGpsBars(open(2));
    }

    private static void showsTheGpsBars(CameraSettingActivity activity) throws Exception {
        // The GPS row may appear later than the others, so it is waited for before the click.
        waitFor(() -> row(activity, R.string.setting_gps_signal) != null);
        row(activity, R.string.setting_gps_signal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BargraphView bars = activity.findViewById(R.id.bargraph_view);
        // The bar graph holds six bars, and the third one carries 40 in its second field.
        assertEquals(6, bars.bars.size());
        assertEquals(40, bars.bars.get(2)[1]);
    }

    @Test
    public void urlCameraTableRowsShowAndSetTheCameraValues() throws Exception {
        CameraSettingActivity activity = open(1);
        // a pick list: the camera's value, a tap lists the camera's values
        ConfigTableView loop = row(activity, R.string.setting_table_name_cycle_rec);
        // 1MIN is the sample camera's starting value.
        assertEquals("1MIN", loop.textView.getText().toString());
        loop.performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_items)).getChildAt(2).performClick();
        // a switch and a seek bar (level 3 of 1..5)
        ConfigTableView vibration = row(activity, R.string.setting_table_name_vibration_rec);
        assertTrue(vibration.isChecked());
        vibration.performClick();
        ConfigTableView light = row(activity, R.string.setting_table_name_screen_light);
        // The seek bar starts at progress 20, and the progress 40 set below is expected on the
        // camera as 5.
        assertEquals(20, light.seekBar.getProgress());
        light.seekBar.setProgress(40);
        // Called by hand because setProgress from code does not trigger onStopTrackingTouch, which
        // only follows a touch.
        shadowOf(light.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(light.seekBar);
        // All three changes must reach the camera before the screen is reopened.
        waitFor(() -> camera("get&property=9036").contains("5MIN") && camera("get&property=9140").contains("\"0\"")
                && camera("get&property=9040").contains("\"5\""));

        // changed on the camera, the screen opened again reads it
        camera("set&property=9036&value=3MIN");
        activity.finish();
        // The camera stays connected, so the new activity reads the live values.
        CameraSettingActivity again = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        waitFor(() -> "3MIN".equals(row(again, R.string.setting_table_name_cycle_rec).textView.getText().toString()));
        assertFalse(row(again, R.string.setting_table_name_vibration_rec).isChecked());
        // The level 40 set earlier survives the reopen.
        assertEquals(40, row(again, R.string.setting_table_name_screen_light).seekBar.getProgress());
    }

    @Test
    public void kaiyiAiAndPlatformPagesSetTheCamera() throws Exception {
        // Runs with a second sp value, which brings the extra setting pages.
        CameraSettingActivity activity = open(2, "KAIYI");
        row(activity, R.string.setting_table_ai_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // pages.peek() is the second page on top, whose own setting_group holds its rows.
        ViewGroup ai = activity.pages.peek().getView().findViewById(R.id.setting_group);
        assertFalse(row(ai, activity.getString(R.string.setting_table_ai_call)).isChecked());
        ConfigTableView fcw = row(ai, activity.getString(R.string.setting_table_ai_fcw));
        assertTrue(fcw.isChecked());
        fcw.performClick();
        waitFor(() -> camera("get&property=Adas.State.Fcw").contains("value=OFF"));

        // Back pops the page so the main rows can be clicked again.
        activity.onBackPressed();
        row(activity, R.string.setting_table_platform_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.pages.peek().getView();
        // Fields on this page use the hashCode of their property name as their view id, so the
        // test finds them the same way.
        EditText serial = page.findViewById("Camera.Menu.SerialNum".hashCode());
        // SI0001 is the serial the sample camera starts with.
        assertEquals("SI0001", serial.getText().toString());
        serial.setText("KY0002");
        page.findViewById(R.id.iv_btn_confirm).performClick();
        // The page closes only after the camera has taken the value, so an empty stack means
        // success.
        waitFor(() -> activity.pages.isEmpty());
        assertTrue(camera("get&property=SerialNum").contains("value=KY0002"));
    }

    @Test
    public void kaiyiPlatformPageStaysOnATextTheCameraDidNotTakeAndSendsItAgain() throws Exception {
        CameraSettingActivity activity = open(2, "KAIYI");
        row(activity, R.string.setting_table_platform_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.pages.peek().getView();
        EditText address = page.findViewById("Camera.Menu.MainAddress".hashCode());
        // The text holds "?", "&" and a space, which must reach the camera unchanged.
        address.setText("fleet.example/login?id=7&key=a b");
        // the camera is gone: the page stays, with a message
        TestEnv.stopPrograms();
        // The confirm is sent with the program stopped, so the save fails.
        page.findViewById(R.id.iv_btn_confirm).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.comm_msg_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.pages.isEmpty());
        // back, the same text confirmed again reaches it as typed
        startCamera(2, "KAIYI");
        // The same page and the same text are confirmed again with no retyping.
        page.findViewById(R.id.iv_btn_confirm).performClick();
        waitFor(() -> activity.pages.isEmpty());
        // The trailing newline shows the value ended exactly where it was typed.
        assertTrue(camera("get&property=MainAddress").contains("value=fleet.example/login?id=7&key=a b\n"));
    }

    @Test
    public void aGroupPageShowsAPickListTheCameraDisabledAsDisabled() throws Exception {
        CameraSettingActivity activity = open(2);
        SettingItem carType = new SettingItem("car_type", 9100, 0, R.string.setting_table_adas_car_type, -1, new String[]{"CAR", "TRUCK"});
        // The item's value is set to 255, and the row built from it is then expected to be
        // disabled.
        carType.value = 255;
        // Builds the second page directly with a single-entry item map instead of going through a
        // row click.
        activity.showPage(new SettingSecondPageFragment().initArgs(activity, device,
                new SettingItem("setting.group.ai", 9002, 8, R.string.setting_table_ai_setting, -1), Map.of(7012, carType)), null);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = activity.pages.peek().getView().findViewById(R.id.setting_group);
        // Only the enabled state is checked, not the row's text.
        assertFalse(row(rows, activity.getString(R.string.setting_table_adas_car_type)).isEnabled());
    }
}
