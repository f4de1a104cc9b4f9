/*
 * Tests the camera album screen against a local camera program on port 80. Each test starts the
 * program, either through TestEnv.startCamera or through startProgram with sample files copied
 * into the temp folder, and connects through openAlbum. It then drives listing, paging, tabs, the
 * photo pager, the video player, downloads and deletes. waitFor polls a condition while advancing
 * the main looper. started turns the intent an activity just launched into a live activity. camera
 * and cameraList read the camera's own file list over HTTP, so a delete can be checked on the
 * camera itself. tearDown destroys the camera service and stops the programs. It also puts back
 * the static page size of 600, which the paging test lowers to 1 and which would otherwise leak
 * into later tests.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.widget.player.PlayViewLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import app.device.util.FileQueryParams;
import app.helper.PermissionUtils;
import testsupport.TestEnv;

/** The camera album against the camera stand-in (URL family, one JieLi): list, view, play, download, delete. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        DalterexSDK.getModule(CameraService.class).destroy();
        TestEnv.stopPrograms();
        FileQueryParams.QUERY_FILE_PAGE_SIZE = 600;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 600 rounds of a 50 ms sleep plus 100 ms of main-looper time, so about 30
        // seconds of real time. Looper time is advanced so that delayed UI work posted by the
        // activity also runs.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // If the condition never held, the test fails here with no message.
        assertTrue(done.getAsBoolean());
    }

    /** Connects to the camera on the host's Wi-Fi as the camera tab does, then opens its album. */
    static CameraAlbumActivity openAlbum(int tab) throws Exception {
        // The Wi-Fi is made to look like the camera's network on loopback before discovery, so
        // deviceDiscover finds the program listening locally.
        TestEnv.wifiOnLoopback(TestEnv.CAMERA_SSID);
        CameraService cs = DalterexSDK.getModule(CameraService.class);
        Device d = cs.deviceDiscover(null);
        cs.deviceConnect(d);
        assertTrue(d.isConnected());
        // Grants the permissions listed in PermissionUtils.Storage before the activity is built,
        // so the album starts with storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.Storage.permissions.toArray(new String[0]));
        CameraAlbumActivity a = Robolectric.buildActivity(CameraAlbumActivity.class,
                new Intent().putExtra("index_tab", tab)).setup().get();
        // Returns only after the activity's listed flag is set by its first listing, so callers
        // can read files and the grid at once.
        waitFor(() -> a.listed);
        return a;
    }

    /** The album's first tile, laid out as on a screen. */
    static View firstTile(CameraAlbumActivity album) {
        // measure(0, 0) passes UNSPECIFIED specs, and the 1080 by 1080 layout then makes the grid
        // create its child views, so child 0 is the first tile.
        album.grid.measure(0, 0);
        album.grid.layout(0, 0, 1080, 1080);
        return album.grid.getChildAt(0);
    }

    static <T extends Activity> T started(Activity from, Class<T> type) {
        // Consumes the intent the activity last launched and asserts it targets the expected
        // class. It then sets up that class with the same intent, so the new activity sees the
        // same extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static String camera() {
        // Port 80 matches the port every camera program in these tests is started on.
        return "http://" + DalterexSDK.getModule(CameraService.class).curConnectedDevice.ipAddrStr + ":80";
    }

    static String cameraList(String folder) throws Exception {
        try (InputStream in = new URL(camera() + "/app/getfilelist?folder=" + folder).openStream()) {
            // The \A delimiter makes the whole response one token, so the listing comes back as a
            // single string.
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }

    static List<? extends VBaseFile> localAlbum(int code) {
        return DalterexSDK.getModule(AlbumService.class).localResService.queryResTopSizeExist(99, code);
    }

    @Test
    public void listsTheCameraFilesPageByPage() throws Exception {
        // A camera listed in part (its SoC) with pages of one file and three videos: the album lists
        // two pages, then the third video when the end of the list shows.
        File loop = new File(tmp.getRoot(), "loop");
        // The loop folder ends up with three files: the .ts and .mp4 samples plus a copy of the
        // .mp4 under a later time, stamped 08:30, 08:40 and 08:50.
        loop.mkdir();
        for (String name : new String[]{"20240115_083000.ts", "20240115_084000.mp4"}) {
            Files.copy(new File("stubs/camera/sample/loop/" + name).toPath(), new File(loop, name).toPath());
        }
        Files.copy(new File(loop, "20240115_084000.mp4").toPath(), new File(loop, "20240115_085000.mp4").toPath());
        // The program serves the temp folder as its file root, and the --soc option gives the
        // camera that lists files in part.
        TestEnv.startProgram("stubs/camera/CameraStandIn.java", 80, tmp.getRoot().getPath(), "--soc", "lombotech");
        // With one file per page the album must ask for several pages to reach all three videos;
        // tearDown restores the value.
        FileQueryParams.QUERY_FILE_PAGE_SIZE = 1;
        CameraAlbumActivity album = openAlbum(0);
        waitFor(() -> album.tabListed[0]);
        assertEquals(3, album.grid.getAdapter().getItemCount());
        // Newest first: the 08:50 copy heads the list and the 08:30 .ts file comes last at index
        // 2.
        assertEquals("/loop/20240115_085000.mp4", album.files.get(0).remoteUrl);
        assertEquals("/loop/20240115_083000.ts", album.files.get(2).remoteUrl);
    }

    @Test
    public void aTabShownEmptyAsksForItsFirstPage() throws Exception {
        // A camera listed in part lists only its videos: opened on its photo tab, as the preview's
        // thumbnail opens it, the album asks for the photos; a tab with none shows its empty text.
        for (String name : new String[]{"loop/20240115_084000.mp4", "photo/20240115_083200.jpg", "photo/20240115_083300.jpg"}) {
            File to = new File(tmp.getRoot(), name);
            to.getParentFile().mkdirs();
            // The replace points the second photo's target back to the single sample photo, so
            // both photos share its bytes; names without 3300 copy unchanged.
            Files.copy(new File("stubs/camera/sample/" + name.replace("3300", "3200")).toPath(), to.toPath());
        }
        TestEnv.startProgram("stubs/camera/CameraStandIn.java", 80, tmp.getRoot().getPath(), "--soc", "lombotech");
        CameraAlbumActivity album = openAlbum(1);
        waitFor(() -> album.tabListed[1]);
        assertEquals(2, album.grid.getAdapter().getItemCount());
        // Tab bar child 3 is a tab with no files on this camera, so its listing ends with the
        // empty view shown.
        album.tabBar.getChildAt(3).performClick();
        waitFor(() -> album.tabListed[3]);
        assertEquals(View.VISIBLE, album.emptyView.getVisibility());
    }

    @Test
    public void aCameraListedAfterAnotherShowsOnlyItsOwnPhotos() throws Exception {
        // a camera listed in full, then one listed in part (its SoC) with other files
        TestEnv.startCamera(1);
        // The first camera's photos are listed and the album closed, so the app already knows them
        // when the second camera arrives.
        openAlbum(1).finish();
        CameraService cs = DalterexSDK.getModule(CameraService.class);
        cs.deviceDisconnect(cs.curConnectedDevice);
        TestEnv.stopPrograms();
        for (String name : new String[]{"loop/20240115_083000.ts", "loop/20240115_084000.mp4",
                "photo/20240115_083200.jpg"}) {
            // 0115 becomes 0116 so the second camera's files have names that differ from the first
            // camera's.
            File to = new File(tmp.getRoot(), name.replace("0115", "0116"));
            to.getParentFile().mkdirs();
            Files.copy(new File("stubs/camera/sample/" + name).toPath(), to.toPath());
        }
        TestEnv.startProgram("stubs/camera/CameraStandIn.java", 80, tmp.getRoot().getPath(), "--soc", "lombotech");
        CameraAlbumActivity album = openAlbum(0);
        album.tabBar.getChildAt(1).performClick();
        waitFor(() -> album.tabListed[1]);
        assertEquals(1, album.grid.getAdapter().getItemCount());
        // Only the second camera's single photo is listed, not the one from the earlier listing.
        assertEquals("/photo/20240116_083200.jpg", album.files.get(0).remoteUrl);
    }

    @Test
    public void downloadsAPhotoIntoTheLocalAlbum() throws Exception {
        TestEnv.startCamera(1);
        CameraAlbumActivity album = openAlbum(1);
        // The tile is laid out first, because a click on an unlaid grid has no child to receive
        // it.
        firstTile(album).performClick();
        RemoteImagePagerActivity pager = started(album, RemoteImagePagerActivity.class);
        assertEquals(View.VISIBLE, pager.downloadButton.getVisibility());
        pager.downloadButton.performClick();
        // Polls the pager's current image until it counts as downloaded.
        waitFor(() -> pager.currentImage.isDownloaded());
        assertEquals(View.VISIBLE, pager.shareButton.getVisibility());
        List<? extends VBaseFile> local = localAlbum(LocalResService.CODE_IMAGE);
        assertEquals(1, local.size());
        // The local copy must match the sample file the camera serves byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/camera/sample/photo/20240115_083200.jpg").toPath()),
                Files.readAllBytes(new File(local.get(0).getLocalUrl()).toPath()));
    }

    @Test
    public void aPhotoDownloadThatFailsLeavesTheThumbnailsComing() throws Exception {
        // the camera drops off while a photo is open and its download fails; connected again, the
        // album still fetches the thumbnails it lacks
        TestEnv.startCamera(1);
        CameraAlbumActivity album = openAlbum(1);
        album.openFile(0);
        RemoteImagePagerActivity pager = started(album, RemoteImagePagerActivity.class);
        CameraService cs = DalterexSDK.getModule(CameraService.class);
        // Disconnecting before the click makes the download attempt fail.
        cs.deviceDisconnect(cs.curConnectedDevice);
        pager.downloadButton.performClick();
        // Waits until the pager has started some activity, the sign that its download attempt has
        // run.
        waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null);
        File thumb = new File(album.files.get(0).getThumbnailLocalPath());
        // Deleting the cached thumbnail leaves the album one thumbnail short, which the reconnect
        // below must fetch again.
        assertTrue(thumb.delete());
        openAlbum(1);
        waitFor(thumb::exists);
    }

    @Test
    public void deletesAPhotoFromThePager() throws Exception {
        TestEnv.startCamera(1);
        CameraAlbumActivity album = openAlbum(1);
        album.openFile(0);
        RemoteImagePagerActivity pager = started(album, RemoteImagePagerActivity.class);
        pager.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_confirm).performClick();
        waitFor(pager::isFinishing);
        // The delete is checked on the camera's own listing, not the app's.
        assertFalse(cameraList("photo").contains("20240115_083200.jpg"));
        // onResume is called by hand so the album refreshes its grid without a full lifecycle
        // pass.
        album.onResume();
        assertEquals(0, album.grid.getAdapter().getItemCount());
    }

    @Test
    public void deletesAVideoFromThePlayer() throws Exception {
        TestEnv.startCamera(1);
        CameraAlbumActivity album = openAlbum(0);
        RemoteFile first = album.files.get(0);
        album.openFile(0);
        RemoteVideoPlayerActivity player = started(album, RemoteVideoPlayerActivity.class);
        // plays the camera file from the router's playback URL
        waitFor(() -> player.currentPlayView != null && ((PlayViewLayout) player.currentPlayView).playerLib.url != null);
        // Playback uses the camera's base URL followed by the file's remote path.
        assertEquals(camera() + first.remoteUrl, ((PlayViewLayout) player.currentPlayView).playerLib.url);

        player.deleteBtn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_confirm).performClick();
        // The player's list drops from two videos to one once the delete has gone through.
        waitFor(() -> player.videoList.size() == 1);
        assertFalse(cameraList("loop").contains(first.remoteUrl));
        album.onResume();
        assertEquals(1, album.grid.getAdapter().getItemCount());
        assertFalse(album.files.contains(first));
    }

    @Test
    public void downloadsAVideoFromThePlayer() throws Exception {
        TestEnv.startCamera(1);
        CameraAlbumActivity album = openAlbum(0);
        album.openFile(0);
        ActivityController<RemoteVideoPlayerActivity> player = Robolectric.buildActivity(RemoteVideoPlayerActivity.class,
                shadowOf(album).getNextStartedActivity()).setup();
        player.get().downloadBtn.performClick();
        // Pausing the player mimics leaving it while the download screen takes over.
        player.pause();
        FileDownloadActivity download = started(player.get(), FileDownloadActivity.class);
        waitFor(download::isFinishing);
        List<? extends VBaseFile> local = localAlbum(LocalResService.CODE_VIDEO);
        assertEquals(1, local.size());
        assertArrayEquals(Files.readAllBytes(new File("stubs/camera/sample/loop/20240115_084000.mp4").toPath()),
                Files.readAllBytes(new File(local.get(0).getLocalUrl()).toPath()));
        // back in the player, the downloaded copy plays
        player.resume();
        // After resume the player's URL must switch to the local file's path.
        waitFor(() -> local.get(0).getLocalUrl().equals(((PlayViewLayout) player.get().currentPlayView).playerLib.url));
    }

    @Test
    public void aJieLiVideoDownloadedShowsAsDownloadedWhenTheAlbumOpensAgain() throws Exception {
        TestEnv.startCamera(4);
        CameraAlbumActivity album = openAlbum(0);
        // A long press on the first tile starts its download directly.
        firstTile(album).performLongClick();
        // The receiver of the method reference is evaluated once, so the download activity is
        // built a single time and only its isFinishing is polled.
        waitFor(started(album, FileDownloadActivity.class)::isFinishing);
        album.finish();
        // opened again, the album lists the camera anew
        CameraAlbumActivity again = Robolectric.buildActivity(CameraAlbumActivity.class,
                new Intent().putExtra("index_tab", 0)).setup().get();
        // A fresh activity lists the camera again, so any downloaded state must come from what is
        // stored locally.
        waitFor(() -> again.listed);
        RemoteFile video = again.files.get(0);
        // The newly listed file is already marked downloaded, matched to the copy saved earlier.
        assertTrue(video.isDownloaded());
        again.openFile(0);
        RemoteVideoPlayerActivity player = started(again, RemoteVideoPlayerActivity.class);
        waitFor(() -> player.currentPlayView != null
                && video.localFile.getLocalUrl().equals(((PlayViewLayout) player.currentPlayView).playerLib.url));
    }
}
