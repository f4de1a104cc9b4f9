/*
 * Lets the user grab frames from a local video as screenshots and pass them to the report flow.
 * onCreate runs readIntent, initViews, bindListeners and initData in that order. initData opens a
 * frame retriever on the video and makes the thumbnail seek bar call showFrame, which keeps the
 * latest frame in currentFrame and shows it as the cover. The screenshot button saves currentFrame
 * as a new image, registers it with the album service and adds it to the grid. The report button
 * sends the video path followed by the screenshot paths to the report screen. coverConfig is
 * reloaded on every resume, and onDestroy releases the retriever, the event bus registration and
 * the frame.
 */
package com.dalterex.app.ui.activity.report;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.thumb.VideoThumbSeekBar;

import app.shared.main.core.data.prefs.PrefStore;
import app.util.BitmapSaver;
import app.util.FileNameUtils;
import app.shared.main.ui.report.model.cover.CoverConfig;
import app.shared.main.ui.adapter.report.thumb.ThumbAdapter;
import sdk.core.app.ui.view.thumb.ThumbItem;
import app.launch.ReportLauncher;
import app.util.FileUtils;
import app.common.util.IoUtils;
import app.shared.common.base.util.JsonParser;
import app.shared.common.base.util.ViewUtils;
import app.shared.common.base.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectVideoCoverActivity extends AbsActionbarActivity {
    public AlbumService albumService;
    /**
     * Intent extra that carries the video path; readIntent reads it.
     */
    public static final String KEY_SRC_VIDEO_PATH = "key_src_video_path";

    public String videoPath;

    public TextView titleView;
    public TextView descView;
    public ImageView coverView;
    public VideoThumbSeekBar thumbSeekBar;
    public ThumbAdapter thumbAdapter;
    public TextView screenshotButton;
    public TextView reportButton;

    public MediaMetadataRetriever retriever;
    public Bitmap currentFrame;
    /**
     * Numbers the screenshot file names; it increases before each save attempt, even when the save
     * fails.
     */
    public int screenshotCount = 0;
    public CoverConfig coverConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_cover);

        // videoPath must be read before initData opens it, and the views must exist before
        // bindListeners attaches to them.
        readIntent();
        initViews();
        bindListeners();
        initData();
    }

    public final void initData() {
        EventBus.getDefault().register(this);
        albumService = DalterexSDK.getModule(AlbumService.class);
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        titleView.setText(FileUtils.getFileName(videoPath));
        // getFrameAtTime takes microseconds, so the seek bar position is multiplied by 1000.
        thumbSeekBar.setVideoPath(videoPath, position -> showFrame(position * 1000L));
        // The first frame shown is the sync frame nearest 1 microsecond, at the start of the
        // video.
        showFrame(1);
    }

    public final void readIntent() {
        videoPath = getIntent().getStringExtra(KEY_SRC_VIDEO_PATH);
    }

    public final void bindListeners() {
        screenshotButton.setOnClickListener(view -> {
            // A second tap within 1000 ms is ignored.
            if (ViewUtils.isFastClick(screenshotButton, 1000L)) {
                return;
            }
            // onResume runs before any click can happen, so coverConfig is set here; the limit is
            // checked against how many screenshots the grid already holds.
            if (thumbAdapter.getItems().size() >= coverConfig.maxCount) {
                ToastUtil.showShort(String.format(Locale.getDefault(), "最多可截取%d张", coverConfig.maxCount));
                return;
            }
            // The current frame may be null when the retriever found no frame, or it may already
            // be recycled.
            if (currentFrame != null && !currentFrame.isRecycled()) {
                // Pre-increment makes the first file suffix _1.
                final String fileName = FileNameUtils.newImagePath("_" + (++screenshotCount));
                // The file is registered and added to the grid only if saving it succeeded.
                if (BitmapSaver.saveBitmap(currentFrame, fileName, false)) {
                    albumService.localResService.newFileSave(fileName);
                    thumbAdapter.addItem(new ThumbItem(fileName));
                }
            }
        });
        reportButton.setOnClickListener(view -> {
            final List<ThumbItem> items = thumbAdapter.getItems();
           // Both limits are inclusive; outside that range the tap does nothing.
           if (items.size() >= coverConfig.minCount && items.size() <= coverConfig.maxCount) {
               List<String> imgPathList = new ArrayList<>();
               // The video path comes first, then the screenshots in grid order.
               imgPathList.add(videoPath);
               for (ThumbItem item : items) {
                   imgPathList.add(item.path);
               }
               ReportLauncher.startReport(this, imgPathList);
           }
        });
    }

    public final void initViews() {
        initActionbar(0, false);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_select_desc);
        coverView = findViewById(R.id.iv_cover);
        thumbSeekBar = findViewById(R.id.video_thumb_seek_bar);
        RecyclerView rvSelectThumb = findViewById(R.id.rv_select_thumb);
        screenshotButton = findViewById(R.id.tv_screenshot);
        reportButton = findViewById(R.id.tv_to_report_page);

        rvSelectThumb.setHasFixedSize(true);
        // The screenshots are shown in a four-column grid.
        rvSelectThumb.setLayoutManager(new GridLayoutManager(this, 4));
        thumbAdapter = new ThumbAdapter();
        rvSelectThumb.setAdapter(thumbAdapter);
    }

    public final void showFrame(long timeUs) {
        // OPTION_CLOSEST_SYNC returns the sync frame nearest the requested time, so the shown
        // frame can differ from the exact seek position.
        currentFrame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (currentFrame != null) {
            coverView.setImageBitmap(currentFrame);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumMsgReceive(AlbumEBusMsg msg) {
        // Events that arrive while the activity is finishing or destroyed are dropped.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        switch (msg.msgId) {
            case 198916:
                // The message parameter is cast to a String and passed to the adapter; other
                // message ids are ignored.
                thumbAdapter.updateThumb((String) msg.param);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The config is read on each resume, and a fresh CoverConfig is used when parsing yields
        // null.
        final String coverConfigStr = PrefStore.getString("reportFileInfo_tagstring", "");
        coverConfig = JsonParser.fromJson(CoverConfig.class, coverConfigStr);
        coverConfig = coverConfig != null ? coverConfig : new CoverConfig();
        descView.setText(String.format(Locale.getDefault(), "最多可截取%d张", coverConfig.maxCount));
    }

    @Override
    public void onDestroy() {
        // The retriever is closed and the event bus subscription removed before the last frame is
        // recycled and cleared.
        IoUtils.closeQuietly(retriever);
        EventBus.getDefault().unregister(this);
        if (currentFrame != null) {
            currentFrame.recycle();
            currentFrame = null;
        }
        super.onDestroy();
    }
}
