/*
 * Shows a swipeable full-screen viewer for local images whose paths come from the album database
 * or from an intent string array. The inner adapter builds each page, decodes its bitmap on a
 * background task and recycles it when the page is removed. It also stops paging while a photo is
 * zoomed in. Delete, edit, share and report actions all work on `imagePaths.get(currentIndex)`.
 * Results from the edit screen and the permission step come back through `onActivityResult`, which
 * changes the list and then refreshes the indicator, both adapters and the pager together.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsFilePagerActivity;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;

import org.greenrobot.eventbus.EventBus;
import app.util.BitmapSaver;
import app.util.FileUtils;
import app.helper.DialogFactory;
import app.helper.ShareHelper;
import app.launch.ReportLauncher;
import app.widget.dialog.CommonDialog;
import app.shared.common.base.toast.ToastUtil;
import app.core.util.BufferReader;
import app.util.StringUtils;
import app.core.common.base.util.task.BaseTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalImagePagerActivity extends AbsFilePagerActivity {
    /**
     * Read from the "from" extra in `loadImageList`; 1 loads every database image, and 6 switches
     * deletion to removing the item and posting an event, plus hiding the toolbars on page change.
     */
    public int fromType;
    /**
     * Request code for the edit screen; `onActivityResult` inserts the image saved by that screen
     * at the front of the list.
     */
    public static final int KEY_FILTER_REQUEST = 0x03fe;

    /**
     * Each page is a view tagged with its `PhotoView`, so teardown code can find and recycle the
     * bitmap without another lookup.
     */
    public class ImagePagerAdapter extends PagerAdapter implements PlayerControllerGestureLayout.OnGestureScaleListener {

        /**
         * Starts at -1 so the first `setPrimaryItem` call is never skipped as a repeat.
         */
        public int currentPosition = -1;

        /**
         * Reporting every item as gone makes `notifyDataSetChanged` destroy and rebuild all live
         * pages, which the list edits and the theme change rely on.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * 销毁position位置的界面
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The bitmap is recycled before the view is detached, so nothing draws it after it is
            // freed; `release` runs even when there was no bitmap.
            View view = (View) object;
            Object tag = view.getTag();
            if (tag != null && tag instanceof PhotoView) {
                PhotoView photo = (PhotoView) tag;
                if (photo.getPhoto() != null && !photo.getPhoto().isRecycled()) {
                    photo.getPhoto().recycle();
                    photo.setOnScaleListener(null);
                }
                photo.release();
            }
            container.removeView(view);
        }

        /**
         * A null list counts as empty rather than failing before `loadImageList` has run.
         */
        @Override
        public int getCount() {
            return imagePaths == null ? 0 : imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /***
         * 每个界面初始化时
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Inflated against the container but not attached here; `addView` below attaches it.
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.image_listitem_pager, container, false);

            final PhotoView photoView = view.findViewById(R.id.image);
            photoView.setOnScaleListener(this);
            photoView.setMaxInitialScale(1);
            photoView.setZoomEnabled(true);
            // Decoding runs off the UI thread, and the page stays blank if the task returns null.
            new BaseTask<Object, Bitmap>() {
                @Override
                public Bitmap doInBackground(Object param) {
                    try {
                        return loadBitmap(position, 1, imagePaths.get(position), photoView);
                    } catch (OutOfMemoryError e) {
                        // On out-of-memory the page gets no bitmap; only a garbage collection is
                        // requested.
                        System.gc();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Bitmap result) {
                    if (result != null) {
                        photoView.setBitmap(result);
                    }
                }
            }.execute();
            // The tag is set before the view is added, so `destroyItem` and `onDestroy` can always
            // find the `PhotoView`.
            view.setTag(photoView);
            container.addView(view, 0);
            return view;
        }

        /**
         * The pager calls this repeatedly for the same page; the position check makes the work run
         * once per real page change.
         */
        @Override
        public void setPrimaryItem(View container, int position, Object object) {

            if (currentPosition == position)
                return;
            currentPosition = position;

            // Resets the zoom of the page being left, so returning to it shows it at its initial
            // scale.
            if (currentView != null && currentView.getTag() != null && currentView.getTag() instanceof PhotoView) {
                ((PhotoView) currentView.getTag()).resetZoom();
            }
            // A new page starts with paging enabled, even if the previous page had turned it off
            // by zooming.
            if (currentView != object)
                photoPager.setScrollEnable(true);

            currentView = (View) object;
            // Shows a notice when the page is in `deletedPositions`; the size check keeps a stale
            // position from being looked up.
            if (position < imagePaths.size()) {
                if (deletedPositions.contains(position)) {
                    ToastUtil.show(R.string.album_con_deleted_file);
                }
            }
        }

        /**
         * Paging stays on only at scale 1 or when the view allows movement. For example, at scale
         * 2 with `allowMove` false, a drag pans the photo instead of turning the page.
         */
        @Override
        public void onGestureScale(ScaleGestureDetector sgd, int componentId, float scale, boolean allowMove) {
            photoPager.setScrollEnable(scale == 1 || allowMove);
        }
    }

    /**
     * 删除当前项目
     */
    public final void removeCurrentItem() {
        // Drops the path at `currentIndex`, refreshes the views and clamps the index. For example,
        // removing index 2 of 3 leaves 2 items and moves to index 1. Removing the last item closes
        // the screen.
        showToast(R.string.comm_file_del_done);

        imagePaths.remove(currentIndex);
        indicator.setCount(imagePaths.size());
        imageAdapter.notifyDataSetChanged();
        thumbnailAdapter.notifyDataSetChanged();
        if (!imagePaths.isEmpty()) {
            if (currentIndex >= imagePaths.size()) {
                currentIndex = imagePaths.size() - 1;
            }
            photoPager.setCurrentItem(currentIndex);
        } else {
            finish();
        }
    }

    @Override
    public void onPageIdle(int pos) {
    }

    /**
     * Decodes the file sampled down to the display size divided by `scale`. It returns null when
     * the file is missing or both decodes fail.
     */
    public Bitmap loadBitmap(int position, int scale, String file, PhotoView imageView) {
        if (!new File(file).exists()) {
            return null;
        }
        Bitmap bitmap = null;
        // Skips decoding when this view already shows the same path; the null it returns then
        // makes the caller leave the current bitmap in place.
        if (!StringUtils.isEmpty(file) && !file.equals(imageView.currentPath)) {
            try {
                bitmap = BitmapSaver.decodeSampled(file, displayMetrics.widthPixels / scale, displayMetrics.heightPixels / scale, false);
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    // Retries at half the size after an out-of-memory error; for example, a
                    // 1080-pixel-wide display asks for 540 pixels on the second try.
                    bitmap = BitmapSaver.decodeSampled(file, displayMetrics.widthPixels / scale / 2, displayMetrics.heightPixels / scale / 2, false);
                } catch (OutOfMemoryError e1) {
                }
            }
            // The path is recorded only after a successful decode, so a failed load can be retried
            // later.
            if (bitmap != null) {
                imageView.currentPath = file;
            }
        }
        return bitmap;
    }

    /**
     * Hides all four tool views only when `layoutMode` is 0 and `fromType` is 6; otherwise nothing
     * changes.
     */
    public final void hideToolViews() {
        if (layoutMode == 0 && (fromType == 6)) {
            topToolbar.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.GONE);
            leftTool.setVisibility(View.GONE);
            rightTool.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the base page-change handling first, then hides the tools again for each newly shown
     * page.
     */
    @Override
    public void onPageChanged(int position) {
        super.onPageChanged(position);
        hideToolViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Reports only the current image, passed as a one-element list.
        if (v.getId() == R.id.file_report_file_btn_lay) {
            ReportLauncher.startReport(this, Collections.singletonList(imagePaths.get(currentIndex)));
        }
    }

    /**
     * Dark mode shows the status-bar backdrop, clears the action bar background and uses dark text
     * and a black back icon; light mode uses the opposite.
     */
    public final void updateActionBarStyle() {
        if (isDarkMode()) {
            statusBarBackground.setVisibility(View.VISIBLE);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
            titleView.setTextColor(getColor(R.color.color_2b2f33));
            backButton.setImageResource(R.drawable.common_nav_back_black);
        } else {
            statusBarBackground.setVisibility(View.GONE);
            titleView.setTextColor(getColor(R.color.white_full));
            backButton.setImageResource(R.drawable.common_nav_back_white);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(R.drawable.round_gray_preview_action);
        }
        // Because `getItemPosition` returns `POSITION_NONE`, this rebuilds every live page under
        // the new style.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The second flag is true only when the `status_bar_black` string is non-empty and the
        // screen is in dark mode.
        setStatusBar(0,
                !StringUtils.isEmpty(getString(R.string.status_bar_black)) && isDarkMode());
        updateActionBarStyle();
    }

    @Override
    public void confirmDeleteImage() {
        // An index outside the list is treated as an already deleted file, so no dialog opens.
        if (currentIndex >= imagePaths.size() || currentIndex < 0) {
            showToast(R.string.album_con_deleted_file);
            return;
        }

        // While storage is restricted, the dialog opens only when `checkFilePermission` returns
        // false. Request code 13666 is also matched in `onActivityResult`, which calls
        // `deleteCurrentFile` with `needOperate` set to true.
        boolean hasPermission = false;
        if (BufferReader.isStorageRestricted()) {
            hasPermission = !FileUtils.checkFilePermission(this, 13666, imagePaths.get(currentIndex), 1);
        }

        if (hasPermission || !BufferReader.isStorageRestricted()) {
            final CommonDialog dialog = DialogFactory.createTwoButtonDialog(this, getString(R.string.comm_confirm_delete), "needPermission_DLG");
            dialog.setConfirmText(getString(R.string.comm_btn_delete));
            dialog.setConfirmTextColor(R.color.color_front_warn);
            // Confirming calls `deleteCurrentFile(true, false)`, which never hits the early
            // return.
            dialog.setConfirmListener(v -> {
                dialog.dismiss();
                deleteCurrentFile(true, false);
            });
            dialog.show(this);
        }
    }

    /**
     * Toggles between landscape and portrait; the button argument is ignored, so `onBackPressed`
     * passes null.
     */
    public void onActionOrientation(View btn) {
        if (isLandscape()) {
            switchToPortrait();
        } else {
            switchToLandscape();
        }
    }

    /**
     * Both branches skip the work only when `needOperate` is true and `isOperate` is false. For
     * example, `(false, true)` from a cancelled permission result does nothing, and `(true,
     * false)` from the dialog proceeds.
     */
    public final void deleteCurrentFile(boolean isOperate, boolean needOperate) {
        if (fromType == 6) {
            if (needOperate && !isOperate) {
                return;
            }
            // The path is read before `removeCurrentItem` shifts the list, so the event carries
            // the removed item's path.
            String url = imagePaths.get(currentIndex);
            removeCurrentItem();
            EventBus.getDefault().post(new AlbumEBusMsg(198916, url));
        } else {
            if ((needOperate && isOperate) || !needOperate) {
                // In this branch the list changes only if `deleteFile` reports success; a failure
                // shows a toast and leaves the pager as it was.
                if (fileManager.deleteFile(imagePaths.get(currentIndex), 1)) {
                    removeCurrentItem();
                } else {
                    showToast(R.string.comm_file_del_failed);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back first returns to portrait instead of leaving the screen.
        if (isLandscape()) {
            onActionOrientation(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void editCurrentImage() {
        // The result comes back in `onActivityResult` under `KEY_FILTER_REQUEST`.
        String path = imagePaths.get(currentIndex);
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("key_filter_image_path", path);
        startActivityForResult(intent, KEY_FILTER_REQUEST);
    }

    @Override
    public void shareCurrentImage() {
        ShareHelper.getInstance().share(this, imagePaths.get(currentIndex), ShareHelper.SHARE_TYPE_IMG);
    }

    @Override
    public PagerAdapter createPagerAdapter() {
        return new ImagePagerAdapter();
    }

    @Override
    public void loadImageList() {
        // `loadImageList` fills `imagePaths` and sets both the initial and current index from
        // "img_pos", which defaults to 0.
        Bundle extras = getIntent().getExtras();
        fromType = extras.getInt("from");
        List<VImage> resModelList;
        // Source 1 maps every database image to its local path, keeping the database order.
        if (fromType == 1){
            resModelList = DalterexSDK.getModule(AlbumService.class).localResService.getDbAllImages();
            imagePaths = new ArrayList<>(resModelList.size());

            initialIndex = currentIndex = extras.getInt("img_pos", 0);
            for (VImage item : resModelList){
                imagePaths.add(item.getLocalUrl());
            }
        }else{
            // Any other source reads the paths from the "imgs_extr" string array.
            final String[] imageUrls = extras.getStringArray("imgs_extr");
            initialIndex = currentIndex = extras.getInt("img_pos", 0);

            imagePaths = new ArrayList<String>(imageUrls.length);
            for (int i = 0; i < imageUrls.length; i++) {
                imagePaths.add(imageUrls[i]);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any edit result carrying data is accepted whatever its result code; the saved image is
        // put first and shown.
        if (requestCode == KEY_FILTER_REQUEST && data != null) {
            final String filteredPath = data.getStringExtra("key_save_image_path");
            imagePaths.add(0, filteredPath);
            indicator.setCount(imagePaths.size());
            imageAdapter.notifyDataSetChanged();
            thumbnailAdapter.notifyDataSetChanged();
            currentIndex = 0;
            photoPager.setCurrentItem(0);
        }else if (requestCode == 13666) {
            boolean isOperate = !(resultCode == RESULT_CANCELED);
            deleteCurrentFile(isOperate, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Avoid leaked.
        if (photoPager != null) {
            // Frees the bitmaps of pages still attached, because pages removed through
            // `destroyItem` were already recycled there.
            photoPager.destroyDrawingCache();
            int count = photoPager.getChildCount();
            for (int i = 0; i < count; i++) {
                Object tag = photoPager.getChildAt(i).getTag();
                if (tag != null && tag instanceof PhotoView) {
                    PhotoView photo = (PhotoView) tag;
                    if (photo.getPhoto() != null && !photo.getPhoto().isRecycled()) {
                        photo.getPhoto().recycle();
                    }
                    photo.release();
                }
            }
            // Detaches every page and drops the pager reference; the null check above makes a
            // second pass do nothing.
            photoPager.removeAllViews();
            photoPager = null;
        }
    }
}
