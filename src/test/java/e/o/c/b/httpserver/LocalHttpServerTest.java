package e.o.c.b.httpserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class LocalHttpServerTest {

    @After
    public void tearDown() throws Exception {
        TestEnv.stopPrograms();
    }

    @Test
    public void servesACameraFileWithARangeRequest() throws Exception {
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        TestEnv.startCamera(1);
        Device dev = DalterexSDK.getModule(CameraService.class).deviceDiscover(null);
        byte[] file = Files.readAllBytes(Paths.get("stubs/camera/sample/loop/20240115_083000.ts"));
        CountDownLatch ready = new CountDownLatch(1);
        LocalHttpServer server = new LocalHttpServer("http://" + dev.ipAddrStr + "/loop/20240115_083000.ts", ready::countDown);
        try {
            // The callback given to the constructor counts the latch down, and the test fails if
            // that does not happen within 10 seconds.
            assertTrue(ready.await(10, TimeUnit.SECONDS));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/20240115_083000.ts").openConnection();
            c.setRequestProperty("Range", "bytes=1000-");
            // An open range from 1000 ends at the last byte, so a 5000-byte file gives "bytes
            // 1000-4999/5000".
            assertEquals("bytes 1000-" + (file.length - 1) + "/" + file.length, c.getHeaderField("Content-Range"));
            try (InputStream in = c.getInputStream()) {
                assertArrayEquals(Arrays.copyOfRange(file, 1000, file.length), in.readAllBytes());
            }
        } finally {
            // Stopping the server in finally also runs when an assertion fails.
            server.stop();
        }
    }
}
