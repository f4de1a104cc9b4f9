/*
 * Checks module lookup by name, the album screen picking up a file saved while it was paused, and
 * how the camera host address is taken from the Wi-Fi state. The album test waits for the module
 * to finish initializing, opens the album screen, and polls its image count label until the
 * expected text appears.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.device.util.SocUtils;
import testsupport.TestEnv;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {
    @Test
    public void fileSavedThroughTheAlbumShowsInTheAlbumTab() throws Exception {
        assertTrue(DalterexSDK.getModule("module_camera") instanceof CameraService);
        assertNull(DalterexSDK.getModule("module_none"));
        AlbumService album = (AlbumService) DalterexSDK.getModule("module_album");
        // The album module initializes in the background, so this waits up to about 5 s (100 × 50
        // ms) before opening the screen.
        for (int i = 0; i < 100 && !DalterexSDK.isModuleInited("module_album"); i++) {
            Thread.sleep(50);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_TYPE, 1);
        ActivityController<CommonFragmentActivity> screen = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup();
        TextView images = screen.get().findViewById(R.id.album_image_group_num);
        // The label with "{0}" filled in as 1; replacing "1" with "0" gives the empty-album text,
        // which holds only while the template has no other "1".
        String one = screen.get().getString(R.string.album_file_num).replace("{0}", "1");
        assertEquals(one.replace("1", "0"), waitForText(images, one.replace("1", "0")));

        // a snapshot saved while the user is elsewhere shows when the album comes back
        File snap = new File(StorageMgr.USER_IMG_PATH, "snap_1.jpg");
        Files.write(snap.toPath(), new byte[]{1, 2, 3});
        // The written file is handed to the album service, and the pause and resume below make the
        // screen reload its count to 1.
        album.localResService.newFileSave(snap.getPath());
        screen.pause().resume();
        assertEquals(one, waitForText(images, one));
    }

    /** The album loads on a worker thread and shows its counts on the main thread. */
    private static String waitForText(TextView view, String text) throws InterruptedException {
        // Polls up to 100 times at 50 ms and returns the last text even on timeout, so the
        // caller's assertEquals reports what was shown.
        for (int i = 0; i < 100 && !view.getText().toString().equals(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    @Test
    public void cameraAddressComesFromTheWifi() throws Exception {
        // No Wi-Fi is set up yet, so there is no host address.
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
