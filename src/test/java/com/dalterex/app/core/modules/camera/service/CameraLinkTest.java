package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.camera.remote.ViiMailSocket;
import ext.sdk.app.core.camera.protocol.link.api1.MailSocketHandler;
import lib.common.app.device.camera.request.RequestBuilder;
import lib.shared.app.core.device.command.ApiCaller;
import testsupport.TestEnv;

/** A camera of the URL family (1) and of the command-string family (2) found, commanded and lost. */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
    public final List<Integer> events = new CopyOnWriteArrayList<>();
    public Device dev;

    /** events of this test's camera (a keep-alive of an earlier test may still report its own) */
    @Subscribe
    public void onEvent(CameraEBusMsg<?> msg) {
        if (!(msg.param instanceof Device) || msg.param == dev) {
            events.add(msg.msgId);
        }
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        TestEnv.stopPrograms();
    }

    @Test
    public void urlCamera() throws Exception {
        connectCommandAndLose(1);
    }

    @Test
    public void commandStringCamera() throws Exception {
        connectCommandAndLose(2);
    }

    @Test
    public void urlCameraKeepAliveTicksDoNotFail() throws Exception {
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        TestEnv.startCamera(1);
        CameraService service = DalterexSDK.getModule(CameraService.class);
        service.deviceConnect(service.deviceDiscover(null));
        HeartbeatMgr heartbeat = service.heartbeatMgr;
        // the next tick is the 6th, which sends all three keep-alive requests
        heartbeat.hbCount = 5;
        int failures = 0;
        for (int i = 0; i < 300 && heartbeat.hbCount < 7; i++) {
            failures = Math.max(failures, heartbeat.mailTimeOutCount);
            Thread.sleep(100);
        }
        assertEquals(7, heartbeat.hbCount);
        assertEquals(0, failures);
    }

    @Test
    public void urlCameraMailSocketResumesAfterPauseAndStops() throws Exception {
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        TestEnv.startCamera(1);
        CameraService service = DalterexSDK.getModule(CameraService.class);
        dev = service.deviceDiscover(null);
        service.deviceConnect(dev);
        ViiMailSocket mail = ((MailSocketHandler) service.heartbeatMgr.socketShakeHandler).mailSocket;
        // recording started and stopped on the camera itself: the app hears of it by its events
        camera("set&property=Record&value=1");
        waitFor(() -> dev.recordInfo.isStarted);
        // paused once the reader waits in its read, which still takes the next event
        waitFor(() -> waitsInRead(mail.thread));
        mail.paused = true;
        camera("set&property=Record&value=0");
        waitFor(() -> !dev.recordInfo.isStarted);
        // paused: the next event waits until reading resumes
        camera("set&property=Record&value=1");
        Thread.sleep(1000);
        assertFalse(dev.recordInfo.isStarted);
        mail.paused = false;
        waitFor(() -> dev.recordInfo.isStarted);

        // stopped while the camera sends nothing: the reading thread ends
        Thread reader = mail.thread;
        service.heartbeatMgr.stop(dev);
        reader.join(3000);
        assertFalse(reader.isAlive());
    }

    private String camera(String command) throws Exception {
        return RequestBuilder.get("http://" + dev.ipAddrStr + "/cgi-bin/config?action=" + command);
    }

    /** whether the mail-box reader thread waits in its socket read (and not in a parse or a pause) */
    private static boolean waitsInRead(Thread reader) {
        StackTraceElement[] stack = reader.getStackTrace();
        for (int i = 1; i < stack.length; i++) {
            if (stack[i].getClassName().startsWith(ViiMailSocket.class.getName())) {
                return stack[i - 1].getMethodName().equals("read");
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private void connectCommandAndLose(int api) throws Exception {
        EventBus.getDefault().register(this);
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        TestEnv.startCamera(api);
        CameraService service = DalterexSDK.getModule(CameraService.class);
        dev = service.deviceDiscover(null);
        service.deviceConnect(dev);
        assertTrue(dev.isConnected());
        service.setDeviceStick(dev);
        // stored: the next app start shows it
        Device stored = new CameraService(RuntimeEnvironment.getApplication()).getStickDevice();
        assertEquals(TestEnv.CAMERA_SSID + " " + api + " DC-1", stored.ssid + " " + stored.devType + " " + stored.model);

        // the values load in the background after connecting
        for (int i = 0; i < 100 && dev.params.voiceMicrophone != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, dev.params.voiceMicrophone);
        // the camera takes the new value (not the one params held) and the query reads it back
        assertTrue(service.cmdSender.setVoiceMicrophone(dev, false).isSuccess());
        dev.params.voiceMicrophone = -1;
        assertTrue(ApiCaller.getConfig(dev, AbsApi.Config_All_Items_Value).isSuccess());
        assertEquals(0, dev.params.voiceMicrophone);

        // a Wi-Fi password with a space, '&', '#' and '%' reaches the camera whole
        JSONObject wifi = new JSONObject().put("password", "a b&c#d%e");
        assertTrue(RequestBuilder.execute(dev, AbsApi.Manage_Wifi_Password, wifi, wifi, null).isSuccess());
        String password = camera("get&property=" + (api == 1 ? "setwifi.wifipwd" : "WifiPassword"));
        assertTrue(password, password.contains("a b&c#d%e"));

        assertTrue(service.cmdSender.setMediaRecordStatus(dev, true).isSuccess());
        // the camera's own record event may reach the app first, and posts from the mail-box thread
        waitFor(() -> events.contains(264449));

        // lost: the URL family's mail-box socket drops, the command-string keep-alive fails 3 times
        TestEnv.stopPrograms();
        for (int i = 0; i < 300 && !events.contains(263426); i++) {
            Thread.sleep(100);
        }
        assertTrue(events.contains(263426));
        assertFalse(dev.isConnected());
    }
}
