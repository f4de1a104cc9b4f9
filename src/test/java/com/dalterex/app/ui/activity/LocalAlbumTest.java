/*
 * Robolectric tests drive the album screens over real files in the user image directory, which the
 * app's local resource store then lists. Each test first writes files through save, which sets the
 * modification time and registers the file. It then opens a screen and polls the main looper until
 * the expected text, counts or files appear. The tests cover album tab counts and tiles, pager
 * order and deletion, refresh on resume after a late module load, cancelled deletes, closing the
 * player on its last video, PIP snapshots and cover screenshots. Media content comes from the
 * Robolectric extractor and retriever shadows, so openCover must register its track and frames
 * before the cover screen starts.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.fragment.AlbumTabFragment;
import com.dalterex.app.ui.activity.fragment.CommonFragmentActivity;
import com.dalterex.app.ui.activity.report.SelectVideoCoverActivity;

import app.widget.dialog.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The phone album: tab, image pager, PIP player and cover screen over files saved as the app saves them. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {

    /**
     * Looked up from the SDK's album module on every call, so helpers and screens share one store
     * and files registered here are the ones the screens list.
     */
    static LocalResService store() {
        return DalterexSDK.getModule(AlbumService.class).localResService;
    }

    /**
     * The 16x9 single-colour bitmap serves both as JPEG content and as retriever frames, so the
     * pixel at (4,4) that tests sample is inside it and carries the fill colour.
     */
    static Bitmap frame(int color) {
        Bitmap b = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A tiny JPEG (or a few bytes named .mp4) where snapshots go, saved to the album as snapshots are. */
    static String save(String name, long time) throws Exception {
        String path = StorageMgr.USER_IMG_PATH + name;
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Only names ending in .jpg get a decodable image. Any other name gets four raw bytes,
            // enough to exist as a file with that extension.
            if (name.endsWith(".jpg")) {
                frame(Color.GRAY).compress(Bitmap.CompressFormat.JPEG, 80, out);
            } else {
                out.write(new byte[]{0, 0, 0, 24});
            }
        }
        // The timestamp is set before newFileSave, so the store sees the given time. With a.jpg at
        // 1,000,000 and b.jpg at 2,000,000, the second tile and the pager's 2/2 entry are a.jpg,
        // which puts the newest first.
        new File(path).setLastModified(time);
        store().newFileSave(path);
        return path;
    }

    /**
     * Makes up to 1000 passes of a 20 ms sleep plus draining the main looper, so background work
     * that posts to the main thread can land. After about 20 s the final assert fails if the
     * condition is still false.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The album tab as the single-tab home opens it, once it shows the image count. */
    static ActivityController<CommonFragmentActivity> openAlbum(String images) throws Exception {
        // Media read permissions are granted before the screen is built, and the album module must
        // report initialised, so the tab can load files on its first refresh.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        idleUntil(() -> DalterexSDK.isModuleInited(AlbumService.KEY));
        // KEY_TYPE 1 makes the common host show the album tab; setup runs create through resume.
        ActivityController<CommonFragmentActivity> c = Robolectric.buildActivity(CommonFragmentActivity.class,
                new Intent().putExtra(CommonFragmentActivity.KEY_TYPE, 1)).setup();
        AlbumTabFragment tab = (AlbumTabFragment) c.get().fragment;
        // Tiles fill asynchronously, so the wait is on the exact count label, for example "2
        // files".
        idleUntil(() -> images.contentEquals(tab.imageNumText.getText()));
        return c;
    }

    /**
     * The pager's position label reads position/total, so "2/2" means the last of two images.
     */
    static String index(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.tv_index)).getText().toString();
    }

    @Test
    public void albumTabShowsCountsAndTilesAndATileOpensThePager() throws Exception {
        // Two images and one video give an image count of 2 and a video count of 1, and each row
        // gets one tile per file.
        String older = save("a.jpg", 1_000_000L);
        save("b.jpg", 2_000_000L);
        save("c.mp4", 3_000_000L);
        CommonFragmentActivity host = openAlbum("2 files").get();
        AlbumTabFragment tab = (AlbumTabFragment) host.fragment;
        assertEquals("1 files", tab.videoNumText.getText().toString());
        assertEquals(2, tab.imageListContainer.getChildCount());
        assertEquals(1, tab.videoListContainer.getChildCount());

        // With newest first, tile 1 is the older a.jpg, so the pager opens on it at 2/2.
        tab.imageListContainer.getChildAt(1).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        LocalImagePagerActivity pager = Robolectric.buildActivity(LocalImagePagerActivity.class, open).setup().get();
        assertEquals("2/2", index(pager));
        assertEquals(older, pager.imagePaths.get(pager.currentIndex));
    }

    @Test
    public void deletingInThePagerRemovesTheFileAndTheAlbumUpdates() throws Exception {
        String older = save("a.jpg", 1_000_000L);
        String newer = save("b.jpg", 2_000_000L);
        ActivityController<CommonFragmentActivity> album = openAlbum("2 files");
        AlbumTabFragment tab = (AlbumTabFragment) album.get().fragment;
        // Tile 0 is the newer b.jpg, which is the file deleted below.
        tab.imageListContainer.getChildAt(0).performClick();
        // Pausing the album now makes the later resume run the refresh that the end of the test
        // waits for.
        album.pause();
        LocalImagePagerActivity pager = Robolectric.buildActivity(LocalImagePagerActivity.class,
                shadowOf(album.get()).getNextStartedActivity()).setup().get();

        // Confirming the dialog deletes b.jpg from disk and from the pager list, leaving only the
        // older path at 1/1.
        pager.findViewById(R.id.file_delete_btn_lay).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).confirmView.performClick();
        assertFalse(new File(newer).exists());
        assertEquals(Collections.singletonList(older), pager.imagePaths);
        assertEquals("1/1", index(pager));

        album.resume();
        idleUntil(() -> "1 files".contentEquals(tab.imageNumText.getText()));
        assertEquals(1, tab.imageListContainer.getChildCount());
    }

    @Test
    public void anAlbumLoadedAfterTheTabOpensStillShowsNewFilesOnResume() throws Exception {
        // a cold start: the album module is not loaded yet when the tab first refreshes, and
        // its one ready message comes after (the app's own load is waited out first)
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Joins any album_init thread so the app's own module load has finished before the
            // init set is cleared; a late ready message from it could otherwise satisfy the wait.
            if (t.getName().equals("album_init")) {
                t.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing initedModules by reflection makes the album module look unloaded while the tab
        // is built.
        Field inited = DalterexSDK.class.getDeclaredField("initedModules");
        inited.setAccessible(true);
        ((Set<?>) inited.get(null)).clear();
        ActivityController<CommonFragmentActivity> album = Robolectric.buildActivity(CommonFragmentActivity.class,
                new Intent().putExtra(CommonFragmentActivity.KEY_TYPE, 1)).setup();
        AlbumTabFragment tab = (AlbumTabFragment) album.get().fragment;
        // init runs only after the tab's first refresh, so the tab must react to the ready message
        // and show "0 files".
        DalterexSDK.getModule(AlbumService.class).init();
        idleUntil(() -> "0 files".contentEquals(tab.imageNumText.getText()));

        save("a.jpg", 1_000_000L);
        // The file is saved after the tab is ready, so only the resume refresh can turn the count
        // to 1.
        album.pause().resume();
        idleUntil(() -> "1 files".contentEquals(tab.imageNumText.getText()));
    }

    @Test
    public void cancellingTheDeleteRequestKeepsTheListedImage() throws Exception {
        String[] listed = {save("a.jpg", 1_000_000L), save("b.jpg", 2_000_000L)};
        // The pager is given the path list directly with from 6 and starts on the first of two
        // paths.
        LocalImagePagerActivity pager = Robolectric.buildActivity(LocalImagePagerActivity.class,
                new Intent().putExtra("from", 6).putExtra("imgs_extr", listed)).setup().get();
        // the user cancels the system's delete request
        pager.onActivityResult(13666, android.app.Activity.RESULT_CANCELED, null);
        // After the cancelled result, both paths stay and the position remains 1/2.
        assertEquals(2, pager.imagePaths.size());
        assertEquals("1/2", index(pager));
    }

    @Test
    public void deletingTheLastVideoClosesThePlayer() throws Exception {
        String video = save("v.mp4", 3_000_000L);
        // With from 1 and a single saved video, deleting that video leaves the player nothing to
        // show.
        LocalVideoPlayerActivity player = Robolectric.buildActivity(LocalVideoPlayerActivity.class,
                new Intent().putExtra("from", 1)).setup().get();
        player.deleteBtn.performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).confirmView.performClick();
        // Runs main-looper work posted up to one second ahead, so the delete and the finish have
        // happened before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(new File(video).exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void pipSnapshotSavesTwoFiles() throws Exception {
        // a front and a rear video recorded together, downloaded from the camera
        for (int pos = 1; pos <= 2; pos++) {
            RemoteVideo v = new RemoteVideo();
            v.name = "pip" + pos + ".mp4";
            // Positions 1 and 2 share one createTime, so the store treats them as one front and
            // rear pair.
            v.postion = pos;
            v.createTime = 5_000_000L;
            v.duration = 10;
            new FileOutputStream(v.getDownloadDestPath()).close();
            // The retriever shadow returns red at time 0 for position 1 and blue for position 2,
            // so each snapshot's colour shows its source.
            ShadowMediaMetadataRetriever.addFrame(v.getDownloadDestPath(), new HashMap<>(), 0,
                    frame(pos == 1 ? Color.RED : Color.BLUE));
            store().newFileDownload(v);
        }
        PipPlayerActivity pip = Robolectric.buildActivity(PipPlayerActivity.class,
                new Intent().putExtra("img_pos", 0).putExtra("from", 4)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page plays after its delay

        pip.findViewById(R.id.iv_snapshot).performClick();
        // One tap must yield two stored images, one per video.
        idleUntil(() -> store().getDbAllImages().size() == 2);
        for (VImage snap : store().getDbAllImages()) {
            // A shows the front video, B the rear one
            int pixel = BitmapFactory.decodeFile(snap.getLocalUrl()).getPixel(4, 4);
            // A red channel above 128 means the front video's frame, so the path must end in
            // _A_snap.jpg; otherwise it must end in _B_snap.jpg.
            assertTrue(snap.getLocalUrl(), snap.getLocalUrl().endsWith(Color.red(pixel) > 128 ? "_A_snap.jpg" : "_B_snap.jpg"));
        }
    }

    /** The cover screen over a video of the given length whose frame at blueUs is blue, once its 7 thumbs show. */
    static SelectVideoCoverActivity openCover(long durationUs, long blueUs) throws Exception {
        String video = save("v.mp4", 3_000_000L);
        MediaFormat format = new MediaFormat();
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        // The track format carries the duration the strip is scaled by; the sample data is empty.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), format, new byte[0]);
        // A red frame at 1 us and a blue one at blueUs mean a blue screenshot proves the frame
        // near blueUs was chosen.
        ShadowMediaMetadataRetriever.addFrame(video, 1, frame(Color.RED));
        ShadowMediaMetadataRetriever.addFrame(video, blueUs, frame(Color.BLUE));
        SelectVideoCoverActivity cover = Robolectric.buildActivity(SelectVideoCoverActivity.class,
                new Intent().putExtra(SelectVideoCoverActivity.KEY_SRC_VIDEO_PATH, video)).setup().get();
        // Seven thumbnails mark the strip as built before any scrolling.
        idleUntil(() -> cover.thumbSeekBar.adapter.getItemCount() == 7);
        return cover;
    }

    static String screenshotOfTheBlueFrame(SelectVideoCoverActivity cover) {
        // Two seconds of looper time let the scroll settle and the frame load. The first adapter
        // item is then the new screenshot's path, checked as strongly blue and weakly red.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        cover.screenshotButton.performClick();
        String shot = cover.thumbAdapter.getItems().get(0).path;
        int pixel = BitmapFactory.decodeFile(shot).getPixel(4, 4);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        return shot;
    }

    @Test
    public void coverScreenTakesAScreenshotOfTheChosenFrame() throws Exception {
        SelectVideoCoverActivity cover = openCover(6_400_000L, 2_000_000);
        // the strip spreads the video over the screen width: scroll 2 s of 6.4 s under the play head
        RecyclerView strip = cover.thumbSeekBar.findViewById(R.id.rv_video_thumb);
        // Multiplying before dividing keeps integer precision. On a 320 px screen, 320*2000/6400 =
        // 100 px, which is 2 s under the play head.
        strip.smoothScrollBy(cover.getResources().getDisplayMetrics().widthPixels * 2000 / 6400, 0);
        String shot = screenshotOfTheBlueFrame(cover);
        // The screenshot is also saved to the store as its first image.
        assertEquals(shot, store().getDbAllImages().get(0).getLocalUrl());
    }

    @Test
    public void coverAtTheStripsEndComesFromTheLast500Ms() throws Exception {
        // 1.6 s over the 320 px screen (5 ms a px); the 39 px thumbs start at the 160 px play head.
        // Dragged 180 px, the first and the last thumb's offsets come to 234 px = 1170 ms,
        // within 500 ms of the end; then the strip settles at its end.
        SelectVideoCoverActivity cover = openCover(1_600_000L, 1_170_000);
        RecyclerView strip = cover.thumbSeekBar.findViewById(R.id.rv_video_thumb);
        strip.scrollBy(180, 0);
        strip.smoothScrollBy(200, 0);
        // This passes only if the end-of-strip position maps to the blue frame at 1,170,000 us.
        screenshotOfTheBlueFrame(cover);
    }
}
