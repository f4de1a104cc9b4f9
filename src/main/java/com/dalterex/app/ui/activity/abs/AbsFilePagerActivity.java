/*
 * Pages through image files with a swipe pager, a thumbnail strip and an "n/total" label that all
 * follow one shared currentIndex. onCreate runs in a fixed order: loadImageList fills the lists,
 * initViews binds the views and the strip, and only then is the subclass pager adapter created and
 * set. Page changes go through onPageChanged, which updates the indicator, the title and the
 * strip's frame, and each time a swipe settles onPageIdle gets the new index. applyLayoutMode
 * moves the tool buttons between the bottom bar and the right bar and runs again on every
 * configuration change.
 */
package com.dalterex.app.ui.activity.abs;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.widget.viewpager.MyViewPager;

import app.shared.common.base.util.ViewUtils;
import app.util.FileUtils;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Image pager: one page per file from createPagerAdapter, a thumbnail strip, a top bar (back,
 * title, "n/total", orientation) and a tool bar (share, edit, download, delete, info, report) that
 * moves to the sides in landscape.
 * <p>
 * Subclasses set pagerType before super.onCreate (1 = camera files), fill the lists in
 * loadImageList and handle the tool buttons through the hooks.
 */
public abstract class AbsFilePagerActivity extends BaseActivity implements View.OnClickListener {
    public String tag = getClass().getSimpleName();

    /** 0 phone files, 1 camera files. */
    public int pagerType;
    /**
     * Local file paths; they give the titles and the info for phone files and, through the default
     * getThumbnailPath, the thumbnails.
     */
    public List<String> imagePaths = new ArrayList<>();
    /**
     * Names for the title and the info toast when pagerType is 1.
     */
    public List<String> remoteUrls = new ArrayList<>();
    /**
     * Whatever currentIndex holds after loadImageList is the page opened first; lastIndex keeps
     * the page that was current before the latest onPageChanged.
     */
    public int currentIndex, initialIndex, lastIndex;
    /** 0 portrait (bars top and bottom), 1 landscape (tools on the sides). */
    public int layoutMode;
    public Indicator indicator;
    public PagerAdapter imageAdapter;
    public RecyclerView.Adapter<ThumbHolder> thumbnailAdapter;
    public MyViewPager photoPager;
    public RecyclerView thumbList;
    public View currentView;
    public Set<Integer> deletedPositions = new HashSet<>();
    /**
     * Refreshed on each configuration change; the thumbnail size is scaled by its density.
     */
    public DisplayMetrics displayMetrics;
    public View topToolbar, bottomToolbar, leftTool, rightTool, statusBarBackground;
    public View shareButton, editButton, downloadButton, deleteButton, infoButton, menuView, reportButton;
    public TextView titleView;
    public ImageView backButton;
    public FileManager fileManager = new FileManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pager);
        displayMetrics = getResources().getDisplayMetrics();
        // Runs before the adapter is created, so createPagerAdapter already sees the filled lists.
        loadImageList();
        initViews();
        // Until this assignment the thumbnail strip reports zero items, because its count is read
        // from imageAdapter.
        imageAdapter = createPagerAdapter();
        photoPager.setAdapter(imageAdapter);
        // The count is read only here; it changes only through another setCount call.
        indicator.setCount(imageAdapter.getCount());
        photoPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // onPageSelected has already stored the new page in currentIndex, so the
                    // settled page is passed here.
                    onPageIdle(currentIndex);
                }
            }
        });
        // Passing false jumps to the start page without a scroll animation.
        photoPager.setCurrentItem(currentIndex, false);
        // Called directly so the title, the indicator and the strip also show the start page when
        // setCurrentItem reports no selection, as when the start page is already the current one.
        onPageChanged(currentIndex);
    }

    //region hooks

    public abstract void loadImageList();

    public abstract PagerAdapter createPagerAdapter();

    public abstract void onPageIdle(int position);

    /** Binds the views; subclasses call super first. */
    public void initViews() {
        photoPager = findViewById(R.id.pager);
        thumbList = findViewById(R.id.rv_file_thumb_list);
        topToolbar = findViewById(R.id.acitonbar_layout);
        bottomToolbar = findViewById(R.id.bottom_tool_bar);
        leftTool = findViewById(R.id.left_tool_bar);
        rightTool = findViewById(R.id.right_tool_bar);
        statusBarBackground = findViewById(R.id.status_bar_bg);
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.file_share_btn_lay);
        editButton = findViewById(R.id.file_edit_btn_lay);
        downloadButton = findViewById(R.id.file_download_btn_lay);
        deleteButton = findViewById(R.id.file_delete_btn_lay);
        infoButton = findViewById(R.id.file_info_btn_lay);
        reportButton = findViewById(R.id.file_report_file_btn_lay);
        menuView = findViewById(R.id.file_menu_btn_lay);
        // Wraps the tv_index label; its count is set later in onCreate.
        indicator = new Indicator(findViewById(R.id.tv_index));
        for (View v : new View[]{backButton, shareButton, editButton, deleteButton, infoButton, reportButton}) {
            v.setOnClickListener(this);
        }
        // Phone files need no download; camera files are reported only once downloaded, by the
        // phone album.
        ViewUtils.setVisible(pagerType == 1, downloadButton);
        ViewUtils.setVisible(pagerType != 1, reportButton);
        // The menu view stays hidden in both layouts but still moves with the buttons in
        // applyLayoutMode.
        menuView.setVisibility(View.GONE);
        // Horizontal, left to right: thumbnails appear in page order.
        thumbList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        thumbnailAdapter = new ThumbStripAdapter();
        thumbList.setAdapter(thumbnailAdapter);
        // Runs last because it needs every bar and button bound above.
        applyLayoutMode();
    }

    /** A page became current; subclasses call super first. */
    public void onPageChanged(int position) {
        lastIndex = currentIndex;
        currentIndex = position;
        indicator.setIndex(position);
        List<String> names = pagerType == 1 ? remoteUrls : imagePaths;
        // Names come from remoteUrls for camera files and imagePaths otherwise; an index past the
        // list's end gives an empty title, e.g. position 3 with two names.
        titleView.setText(position < names.size() ? FileUtils.getFileName(names.get(position)) : "");
        // Rebinds every thumbnail so the white frame leaves the old page and appears on the new
        // one.
        thumbnailAdapter.notifyDataSetChanged();
        // The strip's count follows the pager adapter and may not cover this position, so it
        // scrolls only when the item exists.
        if (position < thumbnailAdapter.getItemCount()) {
            thumbList.scrollToPosition(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity with the views bound in initViews.
        if (v == backButton) {
            onBackPressed();
        } else if (v == shareButton) {
            shareCurrentImage();
        } else if (v == editButton) {
            editCurrentImage();
        } else if (v == deleteButton) {
            confirmDeleteImage();
        } else if (v == infoButton) {
            showFileInfo();
        }
    }

    public abstract void confirmDeleteImage();

    public abstract void editCurrentImage();

    public abstract void shareCurrentImage();

    /**
     * Default thumbnail source is the local path at the same index; a subclass can override it.
     */
    public String getThumbnailPath(int position) {
        return imagePaths.get(position);
    }

    /**
     * By default every item counts as downloaded, so thumbnails are drawn fully opaque.
     */
    public boolean isItemDownloaded(int index) {
        return true;
    }

    //endregion

    //region helpers

    /** Name and size of the current file. */
    public final void showFileInfo() {
        List<String> names = pagerType == 1 ? remoteUrls : imagePaths;
        // An index outside the name list shows nothing.
        if (currentIndex >= names.size()) {
            return;
        }
        String path = names.get(currentIndex);
        // For camera files the File is built from the thumbnail path, and its size is never shown.
        File file = new File(pagerType == 1 ? getThumbnailPath(currentIndex) : path);
        // Phone files show the name, a line break and the formatted File.length(), which is 0 when
        // the file is missing; camera files show the name only.
        showToast(FileUtils.getFileName(path) + (pagerType == 1 ? "" : "\n" + StringUtils.formatFileSize(file.length())));
    }

    /** True while the page shows dark bars and icons over a light background (portrait, day). */
    public boolean isDarkMode() {
        int night = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return isPortrait() && night != Configuration.UI_MODE_NIGHT_YES;
    }

    public void switchToLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void showMessage(int resId) {
        showToast(resId);
    }

    /** Tool bars for the orientation: top and bottom in portrait, left and right in landscape. */
    public final void applyLayoutMode() {
        // Any orientation other than landscape, square included, counts as portrait (mode 0).
        layoutMode = isPortrait() ? 0 : 1;
        bottomToolbar.setVisibility(layoutMode == 0 ? View.VISIBLE : View.GONE);
        thumbList.setVisibility(layoutMode == 0 ? View.VISIBLE : View.GONE);
        leftTool.setVisibility(layoutMode == 1 ? View.VISIBLE : View.GONE);
        rightTool.setVisibility(layoutMode == 1 ? View.VISIBLE : View.GONE);
        // In landscape the tool buttons move into the right bar.
        ViewGroup target = (ViewGroup) (layoutMode == 0 ? bottomToolbar : rightTool);
        for (View v : new View[]{shareButton, editButton, downloadButton, deleteButton, infoButton, reportButton, menuView}) {
            // A button already in the target bar is left alone, so a second call in the same mode
            // changes nothing.
            if (v.getParent() != target) {
                ((ViewGroup) v.getParent()).removeView(v);
                target.addView(v);
            }
        }
    }

    //endregion

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-read because the new configuration can bring different metrics.
        displayMetrics = getResources().getDisplayMetrics();
        applyLayoutMode();
    }

    /** Label "n/total". */
    public static class Indicator {
        public final TextView view;
        public int index;
        public int count;

        public Indicator(TextView view) {
            this.view = view;
        }

        public void setCount(int count) {
            this.count = count;
            update();
        }

        public void setIndex(int index) {
            this.index = index;
            update();
        }

        private void update() {
            // The index is clamped to the last page: count 5 with index 7 shows "5/5", index 0
            // shows "1/5", and count 0 shows an empty label.
            view.setText(count <= 0 ? "" : (Math.min(index, count - 1) + 1) + "/" + count);
        }
    }

    /** Deletes phone album files: the file and its album entry. */
    public class FileManager {
        /** type 1 image, 2 video; true once the file is gone. */
        public boolean deleteFile(String path, int type) {
            // The album service's result is not used; success is judged afterwards from the file
            // system.
            DalterexSDK.getModule(AlbumService.class).localResService.deleteFile(path, type);
            // Returns true whenever the path no longer exists, including when it was already
            // missing before the call.
            return !new File(path).exists();
        }
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ThumbHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    /** Thumbnails of all pages; the current one is framed, a tap turns to that page. */
    public class ThumbStripAdapter extends RecyclerView.Adapter<ThumbHolder> {
        @Override
        public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 56 dp in pixels, e.g. density 3.0 gives 168 px per side.
            int size = (int) (56 * displayMetrics.density);
            ImageView image = new ImageView(parent.getContext());
            image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The 3 px padding lets the background show as a frame around the current thumbnail.
            image.setPadding(3, 3, 3, 3);
            return new ThumbHolder(image);
        }

        @Override
        public void onBindViewHolder(ThumbHolder holder, int position) {
            String path = getThumbnailPath(position);
            // A missing or null path clears the image so a recycled holder does not keep the
            // previous thumbnail.
            if (path != null && new File(path).exists()) {
                Glide.with(holder.image).load(path).into(holder.image);
            } else {
                holder.image.setImageDrawable(null);
            }
            // Items not yet downloaded are drawn at 60% opacity.
            holder.image.setAlpha(isItemDownloaded(position) ? 1f : 0.6f);
            holder.image.setBackgroundColor(position == currentIndex ? Color.WHITE : Color.TRANSPARENT);
            // The position is read when the tap happens, not at bind time, so it still matches
            // after items shift.
            holder.image.setOnClickListener(v -> photoPager.setCurrentItem(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // Zero until onCreate has created the pager adapter, which keeps the strip empty
            // during initViews.
            return imageAdapter == null ? 0 : imageAdapter.getCount();
        }
    }
}
