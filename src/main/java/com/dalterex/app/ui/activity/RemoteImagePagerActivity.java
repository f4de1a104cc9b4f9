/*
 * Shows camera-side images in a swipeable pager, backed by a copy of the album service's temporary
 * download list. Each page shows the best local file it can find: the downloaded original, else
 * the big thumbnail, else the small thumbnail. Pages decode off the UI thread through
 * loadImageAsync and loadBitmap. Event bus thumbnail messages and finished downloads reload the
 * current page. Deletion runs in DeleteRemoteImageTask, which reads this activity's state through
 * the static accessors at the end of the class.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.album.service.download.DownloadHandler;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;

import app.shared.common.base.toast.ToastUtil;
import app.core.util.Logger;
import app.shared.common.base.util.ViewUtils;
import app.core.common.base.util.task.BaseTask;
import app.device.oem.OemUtils;
import app.device.util.SocUtils;
import app.util.BitmapSaver;
import app.util.StringUtils;
import app.util.TimeUtils;
import app.bus.EventBusMgr;
import app.helper.DialogFactory;
import app.helper.PermissionUtils;
import app.helper.ShareHelper;
import app.task.DeleteRemoteImageTask;
import app.widget.dialog.CommonDialog;
import lib.common.app.ui.widget.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 详见{@link LocalImagePagerActivity}
 * 区别：
 * 1.使用{@link RemoteResService#tmpDownFileList}来加载图片
 */
public class RemoteImagePagerActivity extends LocalImagePagerActivity {

    /**
     * Working copy of the pageable files, filled in loadImageList; its positions match remoteUrls
     * and the pager positions, and every entry is cast to RemoteImage when used.
     */
    public List<RemoteFile> remoteFiles = new ArrayList<>();

    /**
     * Spinner shown while the current image has neither a big thumbnail nor a downloaded original,
     * and while a delete runs.
     */
    public View waitProgressView;
    public CameraService cameraService;

    public AlbumService albumService;
    /**
     * Image of the current page, set in loadImageList and onPageChanged; download, share and edit
     * act on it.
     */
    public RemoteImage currentImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place for anything the superclass
        // reads during creation.
        this.pagerType = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getThumbnailPath(int pos) {
        // An out-of-range position falls back to the first entry, e.g. pos 5 with 3 files reads
        // entry 0; an empty list still throws at get.
        if (pos >= remoteFiles.size()) {
            pos = 0;
        }
        RemoteFile img = remoteFiles.get(pos);

        String aThumbLocalPath = img.getThumbnailLocalPath();
        File f = new File(aThumbLocalPath);
        // When the thumbnail file is missing but the original was downloaded, the thumbnail of the
        // local copy is used instead.
        if (!f.exists() && img.isDownloaded()) {
            return img.localFile.getThumbnailPath();
        }
        return img.getThumbnailLocalPath();
    }

    /**
     * Refreshes the pager after a delete: finishes when no file is left, otherwise clamps
     * currentIndex to the last entry (index 4 in a list now 4 long becomes 3), rebuilds both
     * adapters and reruns onPageChanged so currentImage and the menu follow.
     */
    public void onFileDeleted() {
        showMessage(R.string.comm_file_del_done);
        if (remoteFiles.size() <= 0) {
            finish();
        } else {
            if (currentIndex >= remoteFiles.size()) {
                currentIndex = remoteFiles.size() - 1;
            }
            thumbnailAdapter.notifyDataSetChanged();
            imageAdapter.notifyDataSetChanged();
            photoPager.setCurrentItem(currentIndex);
            onPageChanged(currentIndex);
        }
    }

    @Override
    public void confirmDeleteImage() {
        final CommonDialog commonDialog = DialogFactory.createTwoButtonDialog(this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
        commonDialog.setConfirmText(getString(R.string.comm_btn_delete));
        commonDialog.setConfirmTextColor(R.color.color_front_warn);
        commonDialog.setOnConfirmListener(v -> {
            commonDialog.dismiss();
            //判断是否已删除
            if (currentIndex >= remoteUrls.size() || currentIndex < 0) {
                showMessage(R.string.album_con_deleted_file);
                return;
            }
            waitProgressView.setVisibility(View.VISIBLE);
            new DeleteRemoteImageTask(RemoteImagePagerActivity.this).execute();
        });
        commonDialog.show(this);
    }


    @Override
    public void onPageChanged(int position) {
        super.onPageChanged(position);
        // Reads currentIndex rather than position, so this depends on the value
        // super.onPageChanged leaves there.
        currentImage = (RemoteImage) remoteFiles.get(currentIndex);
        updateBottomMenu(currentImage);
    }

    public void updateBottomMenu(RemoteImage image) {
        if (image == null) {
            return;
        }
        boolean isDownloaded = image.isDownloaded();
        // The spinner hides as soon as any big thumbnail exists or the original is downloaded.
        waitProgressView.setVisibility((image.isSomeThumbnailBigExists() || isDownloaded) ? View.GONE : View.VISIBLE);
        Logger.d(tag, "updateBottomMenu img:" + image.remoteUrl);

        //根据是否下载显示按钮
        shareButton.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        editButton.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        downloadButton.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);

        // The overflow menu appears only in suichepai mode and only for a downloaded image.
        ViewUtils.setVisibleIf(DalterexSDK.appMode == AppMode.suichepai && isDownloaded, menuView);
    }

    @Override
    public void onPageIdle(final int position) {
    }


    @Override
    public boolean isItemDownloaded(int index) {
        // Throws for an index outside remoteFiles; callers must pass a valid page index.
        return remoteFiles.get(index).isDownloaded();
    }

    //region shareButton
    @Override
    public void shareCurrentImage() {
        ShareHelper.getInstance().share(this, currentImage.localFile.getLocalUrl(), ShareHelper.SHARE_TYPE_IMG);
    }
    //endregion

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from both buses: the custom one registered in onResume and the default one
        // registered in loadImageList.
        EventBusMgr.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
        // Each attached page's view tag holds its PhotoView (set in instantiateItem), so its
        // bitmap can be recycled before the pager is cleared.
        if (photoPager != null) {
            photoPager.destroyDrawingCache();
            int childCount = photoPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Object tag = photoPager.getChildAt(i).getTag();
                if (tag != null && (tag instanceof PhotoView)) {
                    PhotoView pv = (PhotoView) tag;
                    if (pv.getPhoto() != null && !pv.getPhoto().isRecycled()) {
                        pv.getPhoto().recycle();
                    }
                    pv.release();
                }
            }
            photoPager.removeAllViews();
            photoPager = null;
        }
    }

    @Override
    public void loadImageList() {
        EventBus.getDefault().register(this);
        // The start page comes from the "img_pos" extra, default 0; getExtras() must not be null
        // here.
        currentIndex = getIntent().getExtras().getInt("img_pos", 0);
        lastIndex = currentIndex;

        albumService = DalterexSDK.getModule(AlbumService.class);
        // Copies the shared list into a new list, so later changes to tmpDownFileList, such as the
        // reset in downloadCurrentImage, leave the pages as they are.
        remoteFiles.addAll(albumService.remoteResService.tmpDownFileList);

        cameraService = DalterexSDK.getModule(CameraService.class);
        // Throws when img_pos lies outside the list.
        currentImage = (RemoteImage) remoteFiles.get(currentIndex);

        // Built in the same order as remoteFiles, so an index means the same file in both lists.
        remoteUrls = new ArrayList<>(remoteFiles.size());

        for (RemoteFile ri : remoteFiles) {
            remoteUrls.add(ri.remoteUrl);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusMgr.getInstance().register(this);
    }

    //region @Override initViews()

    @Override
    public PagerAdapter createPagerAdapter() {
        return new RemoteFilePagerAdapter();
    }

    @Override
    public void initViews() {
        super.initViews();
        waitProgressView = findViewById(R.id.wait_progress);
        // Delete and info are hidden when the connected device cannot delete files.
        if (!OemUtils.canDeleteFile(cameraService.curConnectedDevice)) {
            deleteButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
        }
        // The click is handled in onClick, which starts the download.
        downloadButton.setOnClickListener(this);
    }

    //endregion


    //region PagerAdapter

    public class RemoteFilePagerAdapter extends PagerAdapter implements PlayerControllerGestureLayout.GestureListener {

        @Override
        public void onScaleChanged(ScaleGestureDetector detector, int gesture, float scale, boolean allowScroll) {
            // Swiping is allowed only at scale 1 or when the gesture permits scrolling, so a
            // zoomed image pans instead of changing page.
            if (scale == 1 || allowScroll) {
                photoPager.setScrollEnable(true);
            } else {
                photoPager.setScrollEnable(false);
            }
        }

        /**
         * Last position handled by setPrimaryItem; the start value -1 lets the first call through.
         */
        public int currentPosition = -1;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            Object tag = view.getTag();
            // The instanceof test also rejects a null tag; the bitmap is recycled before the
            // PhotoView is released.
            if (tag != null && (tag instanceof PhotoView)) {
                PhotoView pv = (PhotoView) tag;
                if (pv.getPhoto() != null && !pv.getPhoto().isRecycled()) {
                    pv.getPhoto().recycle();
                    pv.setOnScaleListener(null);
                }
                pv.release();
            }

            container.removeView(view);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so
            // deletions and newly arrived thumbnails show up.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return remoteFiles == null ? 0 : remoteFiles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.d(tag, "instantiateItem:" + position);
            View view = LayoutInflater.from(RemoteImagePagerActivity.this.getBaseContext()).inflate(R.layout.image_listitem_pager, container, false);

            final PhotoView photoView = (PhotoView) view.findViewById(R.id.image);
            photoView.setOnScaleListener(RemoteFilePagerAdapter.this);
            photoView.setMaxInitialScale(1.0f);
            photoView.setFillCenter(true);
            // The inner PhotoView carries its page index as an Integer tag, which loadImageAsync
            // reads; the outer view's tag holds the PhotoView itself.
            photoView.setTag(position);
            loadImageAsync(photoView);
            view.setTag(photoView);
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // ViewPager calls this repeatedly for the same page; work is done only when the
            // primary position changes.
            if (currentPosition == position) {
                return;
            }

            currentPosition = position;
            // The page that was primary until now has its zoom reset before it is replaced.
            if (currentView != null && currentView.getTag() != null && currentView.getTag() instanceof PhotoView) {
                ((PhotoView) currentView.getTag()).resetZoom();
            }

            if (currentView != object) {
                photoPager.setScrollEnable(true);
            }
            currentView = (View) object;

            // Reloads in case a better file has arrived since the page was created; loadBitmap
            // skips the decode if the path is unchanged.
            loadImageAsync((PhotoView) currentView.getTag());
            //已经删除，显示toast
            if (position < remoteFiles.size() && deletedPositions.contains(position)) {
                ToastUtil.show(R.string.album_con_deleted_file);
            }
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
    //endregion

    public final void loadImageAsync(final PhotoView photoView) {
        // The tag must be the Integer position set in instantiateItem; any other tag fails the
        // cast.
        final RemoteImage image = (RemoteImage) remoteFiles.get((Integer) photoView.getTag());
        new BaseTask<Object, Bitmap>() {
            @Override
            public Bitmap doInBackground(Object parameter) {
                Bitmap ret = null;
                try {
                    // Sample 1 asks for a decode bounded by the full screen size.
                    ret = loadBitmap(1, image, photoView);
                } catch (OutOfMemoryError oom) {
                    // An OOM gives null, and onPostExecute then keeps whatever bitmap the view
                    // already shows.
                    System.gc();
                }
                return ret;
            }

            @Override
            public void onPostExecute(Bitmap result) {
                if (result != null) {
                    photoView.setBitmap(result);
                }
            }
        }.execute();
    }

    public Bitmap loadBitmap(int sample, RemoteImage image, PhotoView photoView) {
        String finalFilePath = null;

        // Sources in priority order: the downloaded original, the big thumbnail, then the small
        // thumbnail.
        if (image.isDownloaded()) {
            finalFilePath = image.localFile.getLocalUrl();
        } else {
            if (image.isThumbnailBigExists()) {
                finalFilePath = image.getBigThumbnailLocalPath();
            } else {
                if (image.isThumbnailExists()) {
                    finalFilePath = image.getThumbnailLocalPath();
                }

                // request the big thumbnail ahead of the download queue
                if (OemUtils.needsBigThumbnailFirst(cameraService.curConnectedDevice)) {
                    image.isNeedDownBigThumb = true;
                    runOnUiThread(() -> waitProgressView.setVisibility(image.isSomeThumbnailBigExists() ? View.GONE : View.VISIBLE));
                    albumService.remoteResService.downloadThumbnailsPrior(image);
                }
            }
        }

        // With no local file yet, nothing is shown; a later thumbnail message reloads the page.
        if (StringUtils.isEmpty(finalFilePath)) {
            Logger.d(tag, "finalFilePath null " + image.remoteUrl);
            return null;
        }

        // Returns null when the view already shows this file, which onPostExecute ignores, so
        // repeated setPrimaryItem calls do not decode again.
        if (finalFilePath.equals(photoView.loadedPath)) {
            return null;
        }

        Bitmap bitmap = null;

        try {
            // The decode is bounded by the screen size divided by sample; on OOM it retries at
            // half that, e.g. 1080x1920 first, then 540x960.
            int w = displayMetrics.widthPixels / sample;
            int h = displayMetrics.heightPixels / sample;
            bitmap = BitmapSaver.decodeFile(finalFilePath, w, h, false);
        } catch (OutOfMemoryError error) {
            System.gc();
            try {
                int w = displayMetrics.widthPixels / (sample * 2);
                int h = displayMetrics.heightPixels / (sample * 2);
                bitmap = BitmapSaver.decodeFile(finalFilePath, w, h, false);
            } catch (OutOfMemoryError er) {
            }
        }

        // loadedPath records only a successful decode, so a failed path is tried again on the next
        // load.
        if (bitmap != null) {
            photoView.loadedPath = finalFilePath;
        } else {
            photoView.loadedPath = null;
            Logger.w(tag, "Bitmap is null :" + finalFilePath);
        }

        return bitmap;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.file_download_btn_lay: {
                // Acts only for an image not yet downloaded; the download starts after storage
                // permission is granted, and a denial clears isInitGrantStoragePermission.
                if (currentImage != null && !currentImage.isDownloaded()) {
                    PermissionUtils.requestStoragePermission(this, this::downloadCurrentImage,
                            () -> BaseActivity.isInitGrantStoragePermission = false);
                }
            }
            break;
            default: {
            }
            break;
        }
    }

    @Override
    public void editCurrentImage() {
        // Uses the local copy; the edit button is visible only for downloaded images.
        String path = currentImage.localFile.getLocalUrl();
        Intent intent = new Intent(RemoteImagePagerActivity.this, ImageEditActivity.class);
        intent.putExtra("key_filter_image_path", path);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg msg) {
        switch (msg.msgId) {
            // For this message id with a RemoteImage payload, all pages are rebuilt; if the
            // payload matches the current image by remoteUrl, the current page reloads and the
            // spinner is updated.
            case 197635: {
                if (msg.param instanceof RemoteImage && currentView != null) {
                    RemoteImage image = (RemoteImage) msg.param;
                    Logger.d(tag, "img thumb msg come:" + image.remoteUrl);
                    imageAdapter.notifyDataSetChanged();
                    if (currentImage.remoteUrl.equals(image.remoteUrl)) {
                        loadImageAsync((PhotoView) currentView.getTag());
                        waitProgressView.setVisibility(currentImage.isSomeThumbnailBigExists() ? View.GONE : View.VISIBLE);
                    }
                }
            }
            break;
            default:
                break;
        }
    }


    public void downloadCurrentImage() {
        final LoadingDialog loadingDialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), true);
        loadingDialog.setStyle(this, 6);
        loadingDialog.show(this, 10);
        // The image of the page shown at the tap; the user may swipe on while it downloads.
        final RemoteImage image = currentImage;
        new BaseTask<Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object objects) {
                try {
                    DownloadHandler downloadHandler = new DownloadHandler(cameraService);
                    // When the device cannot download in parallel, the background queue is paused
                    // around this fetch, with a 200 ms wait on each side, and resumed even when
                    // the fetch throws.
                    if (!SocUtils.supportsParallelDownload(cameraService.curConnectedDevice)) {
                        // pause the background download queue while this image is fetched
                        RemoteResService service = ((AlbumService) DalterexSDK.getModule("module_album")).remoteResService;
                        service.downloadKeeper.pauseAndWait();
                        try {
                            TimeUtils.sleepQuietly(200);
                            downloadHandler.downLoadFile(image);
                            TimeUtils.sleepQuietly(200);
                        } finally {
                            service.downloadKeeper.resume();
                        }
                    } else {
                        downloadHandler.downLoadFile(image);
                    }
                } catch (Exception e) {
                    Logger.e(tag, e);
                }
                return image.isDownloaded();
            }

            @Override
            public void onPostExecute(Boolean isSuccess) {
                // The activity may have been destroyed while the download ran; the UI is then left
                // alone.
                if (isDestroyed()) {
                    return;
                }

                if (isSuccess) {
                    showMessage(R.string.dialog_save_to_local_album_des);
                    // Refreshes the menu and the page that is current now, then rebuilds all
                    // pages.
                    updateBottomMenu(currentImage);
                    loadImageAsync(((PhotoView) currentView.getTag()));
                    imageAdapter.notifyDataSetChanged();
                } else {
                    // On failure the shared tmpDownFileList is reset to just this image and
                    // FileDownloadActivity opens; the file is handed over through that list, since
                    // the bundle stays empty.
                    Intent intent = new Intent(RemoteImagePagerActivity.this, FileDownloadActivity.class);
                    Bundle bundle = new Bundle();
                    albumService.remoteResService.tmpDownFileList.clear();
                    albumService.remoteResService.tmpDownFileList.add(image);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                // The loading dialog is dismissed on both paths, once the result has been handled.
                loadingDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Static accessors for DeleteRemoteImageTask.
     */
    public static int getCurrentIndex(RemoteImagePagerActivity activity) {
        // getCurrentIndex, getSelectedIndex and getCurrentItem all return currentIndex.
        return activity.currentIndex;
    }

    public static int getSelectedIndex(RemoteImagePagerActivity activity) {
        return activity.currentIndex;
    }

    public static int getCurrentItem(RemoteImagePagerActivity activity) {
        return activity.currentIndex;
    }

    /**
     * Returns the live list itself, so removals by the delete task change what the adapters show.
     */
    public static List<RemoteFile> getImageList(RemoteImagePagerActivity activity) {
        return activity.remoteFiles;
    }

    public static AlbumService getAlbumService(RemoteImagePagerActivity activity) {
        return activity.albumService;
    }

    public static RemoteFile getCurrentFile(RemoteImagePagerActivity activity) {
        // Returns currentImage, the RemoteImage of the current page.
        return activity.currentImage;
    }

    public static List<String> getUrlFileMap(RemoteImagePagerActivity activity) {
        // Returns remoteUrls, the list of remote URLs in page order, despite the accessor's name.
        return activity.remoteUrls;
    }
}
