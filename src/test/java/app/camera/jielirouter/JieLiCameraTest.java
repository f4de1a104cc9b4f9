/*
 * Drives a full session against a camera program started by TestEnv on a loopback Wi-Fi. The
 * session discovers and connects the camera, lists its files into RemoteResService, downloads one
 * video, deletes it and lists again. Each step depends on the previous one: the router and the
 * file lists come from the connected session, and the deleted file's earlier download path is
 * reused to check the downloader. Downloads run on a worker thread while the main looper is idled,
 * so main-thread callbacks can fill the done slots. A second test checks that both recorder types
 * refuse data once stopped.
 */
package app.camera.jielirouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import app.download.error.DownloadException;
import app.download.listener.DownloadListener;
import app.playback.download.FileDownloader;
import app.playback.download.recorder.AviRecorder;
import app.playback.download.recorder.BaseRecorder;
import app.playback.download.recorder.MovRecorder;
import testsupport.TestEnv;

/** A JieLi camera (stand-in) connected, listed, downloaded from and deleted on. */
@RunWith(RobolectricTestRunner.class)
public class JieLiCameraTest {
    /**
     * CameraService is a module shared across tests. Destroying it and stopping the started
     * programs keeps the next test from finding a live connection.
     */
    @After
    public void tearDown() throws Exception {
        DalterexSDK.getModule(CameraService.class).destroy();
        TestEnv.stopPrograms();
    }

    @Test
    public void jieliCamera() throws Exception {
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        TestEnv.startCamera(4);
        DalterexSDK.appMode = AppMode.helloxd; // the mode that shakes hands
        CameraService service = DalterexSDK.getModule(CameraService.class);
        // Discovery returns the device that the following connect call and every router call act
        // on.
        Device dev = service.deviceDiscover(null);
        service.deviceConnect(dev);
        assertTrue(dev.isConnected());
        // The product type comes from the camera's own description after connecting.
        assertEquals("DC-1", DeviceManager.getInstance().devDesc.productType);

        // photos come first and without "t"; the videos after them are still listed
        AbsDeviceRouter router = service.deviceRouter;
        // Fills the video, warn and image lists of the album's RemoteResService from the camera.
        router.handleDeviceRemoteFileList(dev);
        RemoteResService files = DalterexSDK.getModule(AlbumService.class).remoteResService;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        assertEquals(2, files.videoFileList.size());
        RemoteVideo video = (RemoteVideo) files.videoFileList.get(0);
        // createTime is the yyyyMMddHHmmss stamp in the file name, parsed in the default time zone
        // exactly as f does.
        assertEquals("FC_20240115084000.mp4 5 " + f.parse("20240115084000").getTime(),
                video.name + " " + video.duration + " " + video.createTime);
        RemoteVideo locked = (RemoteVideo) files.warnFileList.get(0);
        // Locked videos land in warnFileList with makeType 1, timed from their own stamp.
        assertEquals(1, locked.makeType);
        assertEquals(f.parse("20240115083500").getTime(), locked.createTime);
        RemoteFile image = files.imageFileList.get(0);
        assertTrue(image instanceof RemoteImage);
        assertEquals(f.parse("20240115083200").getTime(), image.createTime);

        // Lambdas cannot assign locals. Slot 0 receives the finished file path and slot 1 the path
        // reported with an error.
        String[] done = new String[2];
        offTheUiThread(() -> {
            try {
                router.downloadVideo(dev, video, new DownloadListener() {
                    @Override
                    public void onFinish(String path) {
                        done[0] = path;
                    }
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The download must be byte-for-byte as long as the sample the camera serves.
        assertEquals(new File("stubs/camera/sample/loop/20240115_084000.mp4").length(), new File(done[0]).length());

        // a recording that cannot be made (the save folder is a file) fails the download, said at once
        FileDownloader downloader = ((JieLiDeviceRouter) router).downloader;
        // createTempFile makes an ordinary file, which is then passed where a save folder is
        // expected.
        String notAFolder = File.createTempFile("save", ".mp4").getPath();
        offTheUiThread(() -> downloader.downloadFile(dev, (RemoteVideo) files.videoFileList.get(1), notAFolder, new DownloadListener() {
            @Override
            public void onDownError(DownloadException e, String path) {
                done[1] = path;
            }
        }));
        assertEquals(notAFolder, done[1]);

        // Deleting goes to the camera; the next listing must no longer show the file.
        assertTrue(files.deleteFile(video, false, null));
        // asked again for the deleted file, the downloader gives no file, not the one it made before
        assertNull(downloader.downloadFile(dev, video, done[0], null));
        router.handleDeviceRemoteFileList(dev);
        assertEquals(1, files.videoFileList.size());
        // After the deletion, the remaining video is the .ts one.
        assertEquals("FC_20240115083000.ts", files.videoFileList.get(0).name);

        // a camera with two lenses sets up a stream for each
        dev.params.camNumOptions = new String[]{"0", "1"};
        // Two lens options yield a stream count of 2.
        assertEquals(2, JieliUtils.createCameraConfig(dev, DeviceManager.getInstance().devDesc).streamCount);
    }

    /** Downloads off the UI thread, as the download page does; the recorder reports on the main thread. */
    static void offTheUiThread(Runnable download) throws InterruptedException {
        // The worker runs the download while this thread keeps the main looper moving. Robolectric
        // runs main-thread posts only when idled, so without this loop the listener calls would
        // stay queued.
        Thread t = new Thread(download);
        t.start();
        while (t.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            // Polling every 50 ms until the worker ends bounds the wait without a fixed timeout.
            Thread.sleep(50);
        }
    }

    /**
     * A stream may deliver a packet after the recorder was stopped. writeData must then report
     * false rather than write.
     */
    @Test
    public void aStoppedRecorderWritesNothing() throws Exception {
        // the stream can still hand over a packet after the download stopped the recorder
        String dir = Files.createTempDirectory("rec").toString();
        // A 640x360 stream at 30 fps is enough for both recorders to start.
        BaseRecorder.VideoConfig config = BaseRecorder.VideoConfig.create().setFrameRate(30).setWidth(640).setHeight(360);
        for (BaseRecorder recorder : new BaseRecorder[]{new AviRecorder(config, dir), new MovRecorder(config, dir)}) {
            recorder.start();
            recorder.stop();
            // The arguments are arbitrary: an 8-byte zero buffer and type 3.
            assertFalse(recorder.writeData(3, new byte[8]));
        }
    }
}
