package com.dalterex.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment;
import com.dalterex.app.ui.activity.fragment.CommonFragmentActivity;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;
import com.dalterex.idev.sdk.base.util.LiveDataBus;
import com.dalterex.idev.sdk.refrigerator.model.BleDeviceConnectState;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.kit.client.base.device.support.tool.state.DvToolState;

import testsupport.TestEnv;

/** The launcher: its tabs, Back, and the camera tab's connect flow against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    public ActivityController<MainActivity> controller;
    public MainActivity main;

    @After
    public void tearDown() throws Exception {
        CameraTabFragment.isGotoDiscover = false;
        DalterexSDK.getModule(CameraService.class).destroy();
        TestEnv.stopPrograms();
    }

    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** On the camera's Wi-Fi, location on and allowed: the camera tab may search. */
    public void allowSearch() throws Exception {
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    public void tapTab(int index) {
        main.tabStrip.getChildAt(index).performClick();
    }

    @Test
    public void startsToThreeTabsEachShowingItsContent() throws Exception {
        start();
        assertEquals(3, main.tabStrip.getChildCount());
        assertEquals("Me", ((TextView) ((ViewGroup) main.tabStrip.getChildAt(2)).getChildAt(1)).getText());
        // the first tab is loaded as selected; no camera yet: it offers to add one
        assertSame(main.tabList.get(0).getFragment(), main.currentFragment);
        assertTrue(main.findViewById(R.id.btn_add_camera).isShown());
        String none = main.getString(R.string.album_file_num).replace("{0}", "0");
        tapTab(1);
        CameraPreviewActivityTest.await(() -> none.equals(text(R.id.album_image_group_num)), 5);
        tapTab(2);
        assertTrue(main.findViewById(R.id.rl_about).isShown());
        // a photo saved meanwhile shows when the album tab is selected again
        File snap = new File(StorageMgr.USER_IMG_PATH, "snap_1.jpg");
        Files.write(snap.toPath(), new byte[]{1, 2, 3});
        ((AlbumService) DalterexSDK.getModule("module_album")).localResService.newFileSave(snap.getPath());
        tapTab(1);
        CameraPreviewActivityTest.await(() -> none.replace("0", "1").equals(text(R.id.album_image_group_num)), 5);
    }

    @Test
    public void backTwiceExits() {
        start();
        main.onBackPressed();
        assertEquals(main.getString(R.string.start_press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectFlowFindsTheCameraAndOpensThePreview() throws Exception {
        TestEnv.startCamera(1);
        allowSearch();
        start();
        main.findViewById(R.id.btn_add_camera).performClick();
        awaitStarted(CameraPreviewActivity.class);
        CameraService cs = DalterexSDK.getModule(CameraService.class);
        Device dev = cs.getStickDevice();
        assertTrue(dev.isConnected());
        // back from the background: the connected camera is connected again and its preview opens
        controller.pause().stop().restart().resume();
        awaitStarted(CameraPreviewActivity.class);
        assertTrue(main.findViewById(R.id.exist_camera_layout).isShown());
        assertEquals(dev.deviceName, text(R.id.tv_camera_name));
        assertEquals(main.getString(R.string.comm_btn_into_camera), text(R.id.btn_camera_conn));

        // the camera records: the card says so
        dev.recordInfo.isStarted = true;
        EventBus.getDefault().post(new CameraEBusMsg<>(264449, dev));
        assertEquals(main.getString(R.string.comm_msg_rec_on_success), text(R.id.tv_record_status));
        // a BLE device without an address connects: the tab keeps its camera
        LiveDataBus.INSTANCE.with("ble_device_connect_state").setValue(new BleDeviceConnectState(new BleDevice("", "fridge"), true));
        LiveDataBus.INSTANCE.with("ble_device_connect_state").setValue(null);
        // "open camera" on a connected camera goes straight to the preview
        main.findViewById(R.id.btn_camera_conn).performClick();
        assertEquals(CameraPreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.iv_device_more).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(dev.model));
        main.findViewById(R.id.bar_my_camera).performClick();
        assertEquals(CameraListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the camera drops off: the card goes offline, and the next resume on its Wi-Fi connects again
        cs.destroy();
        assertEquals(main.getString(R.string.comm_exp_camera_offline), text(R.id.tv_camera_explain));
        controller.pause().resume();
        awaitStarted(CameraPreviewActivity.class);
        assertTrue(dev.isConnected());

        // add camera: the guide's result 2001 asks the tab to search on its next resume
        main.findViewById(R.id.bar_add_camera).performClick();
        Intent guide = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CameraGuideActivity.class.getName(), guide.getComponent().getClassName());
        shadowOf(main).receiveResult(guide, Activity.RESULT_OK, null);
        assertTrue(CameraTabFragment.isGotoDiscover);
    }

    @Test
    public void offlineCameraHelpSearchesAgain() throws Exception {
        TestEnv.startCamera(1);
        allowSearch();
        start();
        main.findViewById(R.id.btn_add_camera).performClick();
        awaitStarted(CameraPreviewActivity.class);
        // the camera is gone: the search on resume finds nothing and the help's warning shows
        TestEnv.stopPrograms();
        CameraService cs = DalterexSDK.getModule(CameraService.class);
        cs.destroy();
        controller.pause().resume();
        CameraPreviewActivityTest.await(() -> main.findViewById(R.id.iv_camera_conn_exp_right).isShown(), 40);
        // back again: the help's "retry" finds and connects it
        TestEnv.startCamera(1);
        main.findViewById(R.id.tv_camera_help).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_items)).getChildAt(1).performClick();
        CameraPreviewActivityTest.await(() -> cs.getStickDevice().isConnected(), 15);
    }

    @Test
    public void cameraCardFollowsTheCamerasSdAndRecordState() throws Exception {
        // a URL-API camera whose card needs formatting
        TestEnv.startProgram("stubs/camera/CameraStandIn.java", 80, "stubs/camera/sample", "--api", "1", "--sd", "3");
        allowSearch();
        start();
        main.findViewById(R.id.btn_add_camera).performClick();
        awaitStarted(CameraPreviewActivity.class);
        // back from the preview: the camera card says the SD card needs formatting
        controller.pause().stop().restart().resume();
        CameraPreviewActivityTest.await(() -> main.findViewById(R.id.tv_sdcard_error).isShown(), 10);
        assertEquals(main.getString(R.string.comm_lable_sdcard_exp), text(R.id.tv_sdcard_error));
        // formatted, then recording, on the camera itself: the card follows
        Device dev = DalterexSDK.getModule(CameraService.class).getStickDevice();
        for (String path : new String[]{"/app/sdformat", "/app/setparamvalue?param=Record&value=1"}) {
            new URL("http://" + dev.ipAddrStr + path).openStream().close();
        }
        String on = main.getString(R.string.comm_msg_rec_on_success);
        CameraPreviewActivityTest.await(() -> !main.findViewById(R.id.tv_sdcard_error).isShown()
                && on.equals(text(R.id.tv_record_status)), 15);
        assertTrue(dev.recordInfo.isStarted);
    }

    @Test
    public void withNoCameraTheGuideThenTheConnectHelpLeadToTheWifiSettings() throws Exception {
        // a build that starts the weapons18 tool with the first search
        DalterexSDK.appMode = AppMode.Viidure;
        DvToolState.w18DVToolApiInited = false;
        allowSearch();
        start();
        main.findViewById(R.id.btn_add_camera).performClick();
        awaitStarted(CameraGuideActivity.class);
        shadowOf(main).receiveResult(new Intent(main, CameraGuideActivity.class), Activity.RESULT_OK, null);
        assertTrue(CameraTabFragment.isGotoDiscover);
        controller.pause().resume();
        CameraPreviewActivityTest.await(() -> ShadowDialog.getLatestDialog() instanceof BottomSelectDialog, 10);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_items)).getChildAt(0).performClick();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(main).getNextStartedActivity().getAction());

        // the tool's messages reach the receiver's listener
        List<String> messages = new ArrayList<>();
        DvToolState.rtnMsgReceiver.listener = messages::add;
        main.sendBroadcast(new Intent("W18RTNMSG").putExtra("rtnMsg", "rec on"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("rec on"), messages);
        assertTrue(exported("W18RTNMSG"));
    }

    @Test
    public void headUnitBuildShowsTheHomeAloneAndAnswersAutoNavi() {
        DalterexSDK.appMode = AppMode.Viidure_daping;
        start();
        assertEquals(View.GONE, main.tabStrip.getVisibility());
        // the home embeds the camera tab and opens the album (type 1) and more (type 2) pages
        assertTrue(main.findViewById(R.id.btn_add_camera).isShown());
        main.findViewById(R.id.ll_album).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra(CommonFragmentActivity.KEY_TYPE, 0));
        main.findViewById(R.id.ll_more).performClick();
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra(CommonFragmentActivity.KEY_TYPE, 0));

        main.sendBroadcast(new Intent("AUTONAVI_STANDARD_BROADCAST_SEND"));
        ShadowLooper.idleMainLooper();
        Intent reply = shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "AUTONAVI_STANDARD_BROADCAST_RECV".equals(i.getAction())).findFirst().get();
        assertEquals(12116, reply.getIntExtra("KEY_TYPE", 0));
        assertEquals(main.getPackageName(), reply.getStringExtra("apkName"));
        assertTrue(exported("AUTONAVI_STANDARD_BROADCAST_SEND"));
    }

    /** Android 14 takes broadcasts of other apps only with a receiver registered as exported. */
    public boolean exported(String action) {
        return shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(action) && (w.flags & Context.RECEIVER_EXPORTED) != 0);
    }

    /** Waits until the screen of the class is started (the permission requests of onResume go by). */
    public void awaitStarted(Class<?> screen) throws InterruptedException {
        boolean[] seen = {false};
        CameraPreviewActivityTest.await(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            return seen[0] |= i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
        }, 15);
    }
}
