package com.dalterex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.fragment.CommonFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.util.SocUtils;
import testsupport.TestEnv;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {
    @After
    public void tearDown() throws Exception {
        TestEnv.stopPrograms();
    }

    @Test
    public void fileSavedThroughTheAlbumShowsInTheAlbumTab() throws Exception {
        assertTrue(DalterexSDK.getModule("module_camera") instanceof CameraService);
        assertNull(DalterexSDK.getModule("module_none"));
        AlbumService album = (AlbumService) DalterexSDK.getModule("module_album");
        for (int i = 0; i < 100 && !DalterexSDK.isModuleInited("module_album"); i++) {
            Thread.sleep(50);
        }
        File snap = new File(StorageMgr.USER_IMG_PATH, "snap_1.jpg");
        Files.write(snap.toPath(), new byte[]{1, 2, 3});
        album.localResService.newFileSave(snap.getPath());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_TYPE, 1);
        CommonFragmentActivity act = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        TextView images = act.findViewById(R.id.album_image_group_num);
        for (int i = 0; i < 100 && !images.getText().toString().contains("1"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(act.getString(R.string.album_file_num).replace("{0}", "1"), images.getText().toString());
        assertEquals(act.getString(R.string.album_file_num).replace("{0}", "0"),
                ((TextView) act.findViewById(R.id.album_video_group_num)).getText().toString());
    }

    @Test
    public void cameraAddressComesFromTheWifi() throws Exception {
        assertNull(SocUtils.getHostIp());
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        assertEquals("127.0.0.1", SocUtils.getHostIp());
        // no DHCP server given: the phone's own address with ".1" at the end
        Context ctx = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setDhcpInfo(new DhcpInfo());
        shadowOf(wm.getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.5"));
        assertEquals("127.0.0.1", SocUtils.getWifiHostIp(ctx));
    }
}
