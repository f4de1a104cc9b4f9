/*
 * Runs the GPS extraction from camera .ts video against a camera program on loopback. One test
 * parses a whole file over HTTP into a text track and checks its line count, its first line and
 * the validity check. The other runs the lower-level parser against an address nobody serves and
 * expects it to finish rather than hang. Each test switches the Wi-Fi to loopback first, and
 * tearDown stops the started programs so the next test starts clean.
 */
package com.dalterex.app.core.modules.album.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.album.handler.parser.TsFileGpsParser;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.util.SocUtils;
import app.download.http.HttpRequestTool;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class GpsDataPhraseHandlerTest {

    @After
    public void tearDown() throws Exception {
        TestEnv.stopPrograms();
    }

    @Test
    public void parsesTheGpsOfACameraTsFileIntoATrack() throws Exception {
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        TestEnv.startCamera(1);
        // With a null argument, discovery finds the camera just started on loopback, and its
        // ipAddrStr builds the URL below.
        Device dev = DalterexSDK.getModule(CameraService.class).deviceDiscover(null);
        // The track's localUrl is where the handler writes the parsed text, and the test reads it
        // back from there.
        VTrack track = new VTrack("/loop/20240115_083000.ts");
        // the camera's video over HTTP, as AbsDeviceRouter.downloadTrack hands it over
        assertTrue(new GpsDataPhraseHandler().phaserHttpVideoFile(dev,
                "http://" + dev.ipAddrStr + ":80" + track.associaVideoUrl, track.localUrl));
        List<String> lines = Files.readAllLines(Paths.get(track.localUrl));
        // The test video yields ten fixes, one per line.
        assertEquals(10, lines.size());
        assertEquals("2024/01/15 08:30:00 N:48.117300 E:11.516667 56.49 km/h - - - A:45.0 H:0.0 -", lines.get(0));
        assertTrue(GpsDataPhraseHandler.isGpsTxtValid(track.localUrl));
    }

    @Test
    public void httpParseWhoseBlockReadsFailEndsAtTheFileSize() throws Exception {
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        // no camera answers, so every block read fails: the scan moves on and ends at the size given
        String url = "http://" + SocUtils.getHostIp() + ":80/loop/20240115_083000.ts";
        String out = new VTrack("/loop/20240115_083000.ts").localUrl;
        // The scan runs on its own thread so that get with a 30-second timeout fails the test
        // instead of blocking it if the scan never ends.
        Future<Boolean> scan = Executors.newSingleThreadExecutor().submit(() -> new TsFileGpsParser()
                .phaserHttpFile(new HttpRequestTool(), null, 3948, url, out));
        // When every block read fails, the scan returns false rather than throwing.
        assertFalse(scan.get(30, TimeUnit.SECONDS));
    }
}
