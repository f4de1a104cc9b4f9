package com.dalterex.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.kit.client.ui.device.DeviceHelper;
import app.settings.table.SettingTableFactory;
import testsupport.TestEnv;

/** The live preview of a connected camera (the stand-in), driven through its buttons. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {
    public Device dev;
    public ActivityController<CameraPreviewActivity> controller;
    public CameraPreviewActivity page;
    /** the camera family the stand-in speaks (1 URL API, 2 command strings) */
    public int api = 1;

    @After
    public void tearDown() throws Exception {
        // the page closes and the app lets the camera go, so nothing of this test reaches the next
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DalterexSDK.getModule(CameraService.class).destroy();
        TestEnv.stopPrograms();
        // events posted to the main thread from other threads are delivered before the looper is
        // reset (else EventBus's main poster stays busy and the next test hears none)
        ShadowLooper.idleMainLooper();
    }

    /** A connected camera's preview, as the camera tab opens it after connecting. */
    public void open() throws Exception {
        connect();
        show();
    }

    /** Connects the camera as the camera tab does. */
    public void connect() throws Exception {
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        TestEnv.startCamera(api);
        CameraService cs = DalterexSDK.getModule(CameraService.class);
        dev = cs.deviceDiscover(null);
        DalterexSDK.settingTable = SettingTableFactory.getInstance().selectTable(dev);
        cs.deviceConnect(dev);
        assertTrue(dev.isConnected());
        DeviceHelper.onDeviceConnected(RuntimeEnvironment.getApplication(), dev);
        cs.setDeviceStick(dev);
    }

    /** Opens the preview as the camera tab does. */
    public void show() throws Exception {
        controller = Robolectric.buildActivity(CameraPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class)).setup();
        page = controller.get();
        // the first frame takes the loading overlay away
        await(() -> page.loadingLayout.getVisibility() == View.GONE && page.canOperate, 10);
    }

    public static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The stand-in's own answer to a "get" of the property. */
    public String camera(String property) throws Exception {
        return camera("get", property);
    }

    public String camera(String action, String property) throws Exception {
        try (InputStream in = new URL("http://" + dev.ipAddrStr + "/cgi-bin/config?action=" + action + "&property=" + property).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    public void tap(int id) {
        assertTrue(page.findViewById(id).isShown());
        page.findViewById(id).performClick();
    }

    @Test
    public void recordRunsTheClockAndLocks() throws Exception {
        // the build whose URL-API cameras show the record clock
        DalterexSDK.appMode = AppMode.aspiring;
        open();
        tap(R.id.iv_record_ver);
        await(() -> page.recDurationText.getText().toString().matches("00:0[2-9]"), 10);
        assertTrue(dev.recordInfo.isStarted);
        assertTrue(camera("WorkMode").contains("\"recording\":1"));
        tap(R.id.layout_video_lock_ver);
        await(() -> page.recSensorStatusView.getVisibility() == View.VISIBLE, 5);
        assertTrue(camera("EMR").contains("\"value\":\"1\""));
        await(() -> page.canOperate, 5);
        tap(R.id.iv_record_ver);
        await(() -> !dev.recordInfo.isStarted && page.recDurationText.getVisibility() == View.GONE, 5);
        assertTrue(camera("WorkMode").contains("\"recording\":0"));
    }

    @Test
    public void photoShowsItsThumbnailWhichDownloadsTheFile() throws Exception {
        open();
        // Robolectric draws no hardware layer: the TextureView gets the surface the system would give it
        page.textureView.setSurfaceTexture(new SurfaceTexture(false));
        tap(R.id.iv_snapshot_ver);
        await(() -> page.snapshotThumbView.getTag() instanceof RemoteFile, 10);
        RemoteFile photo = (RemoteFile) page.snapshotThumbView.getTag();
        // a camera with two cards: the thumb still downloads the photo
        dev.params.storageList = Arrays.asList(new DeviceSdCard(), new DeviceSdCard());
        tap(R.id.iv_snapshot_thumb);
        await(() -> shadowOf(page).peekNextStartedActivity() != null, 5);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), next.getComponent().getClassName());
        FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class, next).setup().get();
        await(download::isFinishing, 10);
        try (InputStream in = new URL("http://" + dev.ipAddrStr + photo.remoteUrl).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(photo.localFile.getLocalUrl()).toPath()));
        }
    }

    @Test
    public void commandCameraTakesOnePhotoPerTap() throws Exception {
        // a URL-API camera, then a command-string one
        for (api = 1; api <= 2; api++) {
            open();
            String before = camera("dir", "Photo");
            // the first tap switches the camera into its photo mode, then takes the photo
            tap(R.id.iv_snapshot_ver);
            String taken = page.getString(R.string.comm_msg_snapshot_success);
            await(() -> taken.equals(ShadowToast.getTextOfLatestToast()), 15);
            String after = camera("dir", "Photo");
            assertEquals(before.split("\"name\"").length + 1, after.split("\"name\"").length);
            RemoteFile photo = DalterexSDK.getModule(AlbumService.class).remoteResService.imageFileList.get(0);
            assertTrue(after.contains("\"" + photo.remoteUrl + "\""));
            tearDown();
            controller = null;
            ShadowToast.reset();
            // the next camera is found in its video mode, as by a freshly started app
            DalterexSDK.getModule(CameraService.class).curWorkMode = 1;
        }
    }

    @Test
    public void aDestroyedPreviewSurfaceDoesNotHoldTheUiThread() throws Exception {
        open();
        // stopping the player takes at least 500 ms, and longer while a start waits for its frame
        long start = System.nanoTime();
        page.textureView.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(false));
        assertTrue(System.nanoTime() - start < 400_000_000L);
        // the stop goes on in the background: it ends before the next test
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("destroy")) {
                t.join();
            }
        }
    }

    @Test
    public void micSwitchesOffAndOn() throws Exception {
        open();
        assertEquals(1, dev.params.voiceMicrophone);
        tap(R.id.iv_mic_ver);
        await(() -> dev.params.voiceMicrophone == 0 && page.canOperate, 5);
        assertEquals(R.drawable.mic_off, shadowOf(page.micVerView.getDrawable()).getCreatedFromResId());
        assertTrue(camera("Mic").contains("\"value\":\"0\""));
        tap(R.id.iv_mic_ver);
        await(() -> dev.params.voiceMicrophone == 1 && page.canOperate, 5);
        assertEquals(R.drawable.mic_on, shadowOf(page.micVerView.getDrawable()).getCreatedFromResId());
        assertTrue(camera("Mic").contains("\"value\":\"1\""));
    }

    @Test
    public void cameraEventsUpdateOrCloseTheScreen() throws Exception {
        open();
        // the percentage hidden while charging shows again once unplugged
        TextView percent = page.findViewById(R.id.tv_camera_battery_value_ver);
        dev.status.batteryCapactiy = 80;
        dev.status.isCharging = true;
        EventBus.getDefault().post(new CameraEBusMsg<>(264452, null));
        assertEquals(View.GONE, percent.getVisibility());
        dev.status.isCharging = false;
        EventBus.getDefault().post(new CameraEBusMsg<>(264452, null));
        assertEquals(View.VISIBLE, percent.getVisibility());
        assertEquals("80%", percent.getText().toString());
        TestEnv.stopPrograms();
        await(page::isFinishing, 40);
    }

    @Test
    public void liveModeSwitchesOnAGroupedModel() throws Exception {
        // a build that shows the resolution hint on the first visit, though not for this group
        DalterexSDK.appMode = AppMode.Viidure;
        connect();
        // a model of the group that has live modes
        dev.sp = "JGHT";
        dev.brand = "SARGO";
        dev.model = "G10";
        show();
        tap(R.id.iv_live_mode_ver);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_items)).getChildAt(2).performClick();
        await(() -> page.canOperate && page.isLiving, 10);
        assertEquals(2, DalterexSDK.getModule(CameraService.class).curLiveModeIndex);
        assertTrue(camera("LiveMode").contains("\"value\":\"2\""));
        assertEquals(page.getString(R.string.comm_msg_set_success), ShadowToast.getTextOfLatestToast());

        // a switch the camera does not take reports no success
        TestEnv.stopPrograms();
        ShadowToast.reset();
        tap(R.id.iv_live_mode_ver);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_items)).getChildAt(1).performClick();
        await(() -> page.canOperate, 10);
        assertEquals(2, DalterexSDK.getModule(CameraService.class).curLiveModeIndex);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
