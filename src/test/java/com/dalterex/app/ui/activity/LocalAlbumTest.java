package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.fragment.AlbumTabFragment;
import com.dalterex.app.ui.activity.fragment.CommonFragmentActivity;

import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VImage;

import app.widget.dialog.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {

    static LocalResService store() {
        return DalterexSDK.getModule(AlbumService.class).localResService;
    }

    /** A file written where the app saves snapshots, then saved to the album as the app does. */
    static String save(String name, long time) throws Exception {
        String path = StorageMgr.USER_IMG_PATH + name;
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (name.endsWith(".jpg")) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            } else {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        new File(path).setLastModified(time);
        store().newFileSave(path);
        return path;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
    }

    /** The album tab as the single-tab home opens it, once it shows n images. */
    static ActivityController<CommonFragmentActivity> openAlbum(String images) throws Exception {
        grantStorage();
        ActivityController<CommonFragmentActivity> c = Robolectric.buildActivity(CommonFragmentActivity.class,
                new Intent().putExtra(CommonFragmentActivity.KEY_TYPE, 1)).setup();
        AlbumTabFragment tab = (AlbumTabFragment) c.get().fragment;
        idleUntil(() -> images.contentEquals(tab.imageNumText.getText()));
        return c;
    }

    @Test
    public void albumTabShowsCountsAndTilesAndATileOpensThePager() throws Exception {
        String older = save("a.jpg", 1_000_000L);
        save("b.jpg", 2_000_000L);
        save("c.mp4", 3_000_000L);
        CommonFragmentActivity host = openAlbum("2 files").get();
        AlbumTabFragment tab = (AlbumTabFragment) host.fragment;
        assertEquals("1 files", tab.videoNumText.getText().toString());
        assertEquals(2, tab.pipListContainer.getChildCount());
        assertEquals(1, tab.videoListContainer.getChildCount());

        tab.pipListContainer.getChildAt(1).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(LocalImagePagerActivity.class.getName(), open.getComponent().getClassName());
        LocalImagePagerActivity pager = Robolectric.buildActivity(LocalImagePagerActivity.class, open).setup().get();
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.tv_index)).getText().toString());
        assertEquals(older, pager.imagePaths.get(pager.currentIndex));
    }

    @Test
    public void deletingInThePagerRemovesTheFileAndTheAlbumUpdates() throws Exception {
        String older = save("a.jpg", 1_000_000L);
        String newer = save("b.jpg", 2_000_000L);
        ActivityController<CommonFragmentActivity> album = openAlbum("2 files");
        AlbumTabFragment tab = (AlbumTabFragment) album.get().fragment;
        tab.pipListContainer.getChildAt(0).performClick();
        album.pause();
        LocalImagePagerActivity pager = Robolectric.buildActivity(LocalImagePagerActivity.class,
                shadowOf(album.get()).getNextStartedActivity()).setup().get();

        pager.findViewById(R.id.file_delete_btn_lay).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).confirmView.performClick();
        assertFalse(new File(newer).exists());
        assertEquals(Collections.singletonList(older), pager.imagePaths);
        assertEquals("1/1", ((TextView) pager.findViewById(R.id.tv_index)).getText().toString());

        album.resume();
        idleUntil(() -> "1 files".contentEquals(tab.imageNumText.getText()));
        assertEquals(1, tab.pipListContainer.getChildCount());
    }

    @Test
    public void pipSnapshotSavesTwoFiles() throws Exception {
        for (int pos = 1; pos <= 2; pos++) {
            RemoteVideo v = new RemoteVideo();
            v.name = "pip" + pos + ".mp4";
            v.postion = pos;
            v.createTime = 5_000_000L;
            v.duration = 10;
            try (FileOutputStream out = new FileOutputStream(v.getDownloadDestPath())) {
                out.write(new byte[]{0, 0, 0, 24});
            }
            Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            frame.eraseColor(pos == 1 ? Color.RED : Color.BLUE);
            ShadowMediaMetadataRetriever.addFrame(v.getDownloadDestPath(), new HashMap<>(), 0, frame);
            store().newFileDownload(v);
        }
        Intent intent = new Intent().putExtra("img_pos", 0).putExtra("from", 4);
        PipPlayerActivity pip = Robolectric.buildActivity(PipPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        pip.findViewById(R.id.iv_snapshot).performClick();
        idleUntil(() -> store().getDbAllImages().size() == 2);
        for (VImage snap : store().getDbAllImages()) {
            // A shows the front video, B the rear one
            int pixel = BitmapFactory.decodeFile(snap.getLocalUrl()).getPixel(4, 4);
            assertTrue(snap.getLocalUrl(), snap.getLocalUrl().endsWith(Color.red(pixel) > 128 ? "_A_snap.jpg" : "_B_snap.jpg"));
        }
    }
}
