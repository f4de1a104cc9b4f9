/*
 * Plays the phone's videos in a ViewPager, one PlayViewLayout page per entry of playUrls, with a
 * thumbnail strip and an index indicator kept in step with the current page. onCreate runs
 * initData, then initViews, then installs the pager adapter. When a page settles, setPrimaryItem
 * stops the previous page, makes it the current play view and schedules playback after 300 ms
 * through delayPlay, which keeps only one pending request. playUrls and videoList are parallel
 * lists indexed by currentIndex, so a delete removes the same index from both before the adapters
 * refresh.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.AbsFilePagerActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;
import com.dalterex.app.ui.widget.viewpager.MyViewPager;

import app.core.util.Logger;
import app.helper.DialogFactory;
import app.helper.ShareHelper;
import app.launch.ActivityLauncher;
import app.report.ReportInfo;
import app.shared.common.base.toast.ToastUtil;
import app.shared.common.base.util.JsonParser;
import app.shared.common.base.util.ViewUtils;
import app.shared.main.core.data.prefs.PrefStore;
import app.util.FileUtils;
import app.util.StringUtils;
import app.widget.dialog.CommonDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Paged player over the phone album's videos ("from": 1 videos, 2 collision videos, 4
 * picture-in-picture videos, 5 audio recordings; "img_pos": first page). One page per file, a
 * thumbnail strip and a tool bar (edit, share, delete, report, snapshot) below in portrait, the
 * tools on the right in landscape.
 * <p>
 * Subclasses play other lists (PipPlayerActivity, RemoteVideoPlayerActivity): everything here
 * goes through playUrls and the per-index hooks, and both hook-name sets are called
 * (createPlayView → __initPagerPlayView, playVideo → delayPlay).
 */
public class LocalVideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    /** Pinch zoom on a page: paging is off while the video is zoomed. */
    public interface ScaleListener {
        void onScale(float scale);
    }

    /**
     * Uses the runtime class, so subclasses log under their own names.
     */
    public String TAG = getClass().getSimpleName();

    public MyViewPager viewPager;
    public View actionbarLayout;
    public View portraitLayout;
    public View portraitBar;
    public View landscapeBar;
    public TextView titleView;
    public ImageView backView;
    public RecyclerView thumbList;
    public DisplayMetrics displayMetrics;
    /** curPlayView, currentPlayView and playView are the same page view (see setCurrentPlayView). */
    public View curPlayView;
    public View currentPlayView;
    public View playView;
    /**
     * The page controller calls this when its on-screen controls show or hide, so the bars follow
     * the controls.
     */
    public SimplePlayerControllerLayout.OnOsdShowListener osdShowListener = this::showPlayView;
    public List<VVideo> videoList = new ArrayList<>();
    /**
     * Holds the single pending play request, so delayPlay can cancel it before posting a new one.
     */
    public Runnable playRunnable;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Blocks a second snapshot while one is being written.
     */
    public boolean isSnapshotting;
    public AlbumService albumService;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMdd-HHmmssZ", Locale.getDefault());
    public SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /** 0 phone files, 1 camera playback; subclasses set it before super.onCreate. */
    public int playSource;
    /**
     * True when the configuration turns the hardware decoder off; read once in onCreate and used
     * for every page.
     */
    public boolean swDecode;
    public List<String> playUrls = new ArrayList<>();
    public int currentIndex;
    public int startIndex;
    public int fromType;
    public String currentPlayUrl;
    public AbsFilePagerActivity.Indicator indexIndicator;
    public PagerAdapter pagerAdapter;
    public RecyclerView.Adapter<ThumbHolder> thumbAdapter;
    public View editBtn, landscapeEditBtn, shareBtn, landscapeShareBtn, downloadBtn, landscapeDownloadBtn,
            deleteBtn, landscapeDeleteBtn, reportBtn, landscapeReportBtn, resolutionHintView, snapshotBtn, orientationBtn;
    /**
     * When false, the delete buttons do nothing.
     */
    public boolean deletable = true;
    /**
     * The last requested controls visibility, reapplied after rotation, page changes and prepare
     * events.
     */
    public boolean playViewVisible = true;
    /**
     * Set only when onPause stopped a page, so onResume restarts playback only in that case.
     */
    public boolean playbackPaused;

    /**
     * At a scale of 1 or less paging is enabled again, e.g. pinching back to 1.0 lets the user
     * swipe to the next page.
     */
    public final ScaleListener scaleListener = scale -> viewPager.setScrollEnable(scale <= 1f);

    public final AbsPlayView.PlayListener playListener = new AbsPlayView.PlayListener() {
        @Override
        public void onPrepared(AbsPlayView view) {
            // Only the current page's prepare event counts; a neighbor page that prepares is
            // ignored.
            if (view == curPlayView) {
                onPlaybackPrepared(true, true);
            }
        }

        @Override
        public void onCompleted(AbsPlayView view) {
            Logger.i(TAG, "play completed:" + currentPlayUrl);
        }

        @Override
        public void onError(AbsPlayView view, int what) {
            Logger.w(TAG, "play failed(" + what + "):" + currentPlayUrl);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        albumService = DalterexSDK.getModule(AlbumService.class);
        displayMetrics = getResources().getDisplayMetrics();
        // The hardware decoder flag from the configuration is inverted into the software flag.
        swDecode = !DalterexSDK.configMgr.config.getIsHwDecoder();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
        if (playUrls.isEmpty()) {
            // Nothing to play (empty list, or no camera for a camera list).
            finish();
            return;
        }
        initViews();
        pagerAdapter = new VideoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
        // onPageChanged is called directly, so the title, indicator and strip are set for the
        // first page whether or not the listener fires for it.
        viewPager.setCurrentItem(currentIndex, false);
        onPageChanged(currentIndex);
    }

    //region hooks

    /** Fills videoList and playUrls from the "from" list and picks the first page. */
    public void initData() {
        Bundle extras = getIntent().getExtras();
        fromType = extras.getInt("from", 1);
        videoList = loadVideos(fromType);
        playUrls = new ArrayList<>(videoList.size());
        for (VVideo video : videoList) {
            playUrls.add(video.getLocalUrl());
        }
        // Clamped into 0 to size - 1, e.g. img_pos 9 with 4 files gives 3 and -2 gives 0; an empty
        // list gives 0, and onCreate then finishes.
        currentIndex = Math.max(0, Math.min(extras.getInt("img_pos", 0), playUrls.size() - 1));
        startIndex = currentIndex;
    }

    /** Binds the views; subclasses call super first. */
    public void initViews() {
        viewPager = findViewById(R.id.video_pager);
        actionbarLayout = findViewById(R.id.acitonbar_layout);
        portraitLayout = findViewById(R.id.portrait_layout);
        portraitBar = findViewById(R.id.portrait_tool_bar);
        landscapeBar = findViewById(R.id.landscape_tool_bar);
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.iv_back);
        thumbList = findViewById(R.id.rv_video_thumb_list);
        editBtn = findViewById(R.id.file_edit_btn_lay);
        landscapeEditBtn = findViewById(R.id.landscape_file_edit);
        shareBtn = findViewById(R.id.file_share_btn_lay);
        landscapeShareBtn = findViewById(R.id.landscape_file_share);
        downloadBtn = findViewById(R.id.file_download_btn_lay);
        landscapeDownloadBtn = findViewById(R.id.landscape_file_download);
        deleteBtn = findViewById(R.id.file_delete_btn_lay);
        landscapeDeleteBtn = findViewById(R.id.landscape_file_delete);
        reportBtn = findViewById(R.id.file_report_file_btn_lay);
        landscapeReportBtn = findViewById(R.id.landscape_file_report);
        resolutionHintView = findViewById(R.id.iv_res_hit);
        snapshotBtn = findViewById(R.id.iv_snapshot);
        orientationBtn = findViewById(R.id.iv_orientation);
        indexIndicator = new AbsFilePagerActivity.Indicator(findViewById(R.id.tv_index));
        indexIndicator.setCount(playUrls.size());

        // One listener serves every button; onClick tells them apart by identity.
        for (View v : new View[]{backView, editBtn, landscapeEditBtn, shareBtn, landscapeShareBtn, deleteBtn,
                landscapeDeleteBtn, reportBtn, landscapeReportBtn, snapshotBtn, orientationBtn}) {
            v.setOnClickListener(this);
        }
        // Phone files need no download and have no camera playback hint.
        ViewUtils.setVisible(false, downloadBtn, landscapeDownloadBtn, resolutionHintView);

        thumbList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        thumbAdapter = new ThumbListAdapter();
        thumbList.setAdapter(thumbAdapter);
        resetPagerLayout(isLandscape());
        updateBarVisibility(isPortrait(), isLandscape());
    }

    public View createPlayView(ViewGroup container, ScaleListener scaleListener, int position) {
        // The adapter calls only this method, so a subclass can change page creation by overriding
        // either this one or __initPagerPlayView.
        return __initPagerPlayView(container, scaleListener, position);
    }

    /** Inflates one page (PlayViewLayout) and adds it to the pager. */
    public View __initPagerPlayView(ViewGroup container, ScaleListener scaleListener, int position) {
        PlayViewLayout layout = (PlayViewLayout) LayoutInflater.from(this).inflate(R.layout.video_listitem_pager,
                container, false);
        SimplePlayerControllerLayout scl = layout.controller;
        layout.setCacheParentLayout(true);
        layout.setHwDecodeMode(!swDecode);
        // Each file plays once; on completion the listener only logs it.
        layout.setPlayLoop(false);
        scl.setOnScaleListener(scaleListener);
        scl.setOsdOnShowListener(osdShowListener);
        scl.setRemotePlay(playSource == 1);
        scl.setPlayerLib(layout.playerLib);
        scl.initOsd(isOsdSupported());
        scl.setSupportShowPlayBtn(true);
        scl.setCenterMenu(getCenterMenuRes());
        if (!isCenterMenuEnabled()) {
            scl.hideCenterMenu();
        }
        // Subclasses that return false get pages without a seek bar.
        if (!hasLocalCopy()) {
            scl.hideSeekBar();
        }
        layout.setTag(R.id.play_controller_layout, scl);
        layout.setPlaybackCover(null, getThumbnailPath(position), true);
        // The page is added here at index 0 and returned, so instantiateItem must not add it
        // again.
        container.addView(layout, 0);
        return layout;
    }

    public void playVideo(int pos, long beginMs, long delay) {
        // The arguments are reordered on the way: delayPlay takes the delay before the offset.
        delayPlay(pos, delay, beginMs);
    }

    /** Plays page pos from offsetMs after delay ms; a newer request replaces a pending one. */
    public void delayPlay(final int pos, final long delay, final long offsetMs) {
        // Cancelling the pending request means a fast run of page changes plays only the last
        // page.
        if (playRunnable != null) {
            handler.removeCallbacks(playRunnable);
        }
        playRunnable = () -> {
            // Checked again when the runnable fires: the activity may be closing, a delete may
            // have shortened the list, or the current page may have been destroyed, leaving
            // curPlayView null.
            if (isPageDestroyed() || pos >= playUrls.size() || !(curPlayView instanceof AbsPlayView)) {
                return;
            }
            currentPlayUrl = playUrls.get(pos);
            // The decoder and the track are set up, and the layout fitted to the orientation,
            // before startPlay is called.
            checkCodec(currentPlayUrl);
            startTrackDownload(currentPlayUrl);
            _updatePlayerLayout(isPortrait());
            ((AbsPlayView) curPlayView).startPlay(currentPlayUrl, offsetMs, null);
        };
        postDelayed(playRunnable, delay);
    }

    public void restartPlayback() {
        // Replays the current page after 300 ms, the same delay a page change uses.
        playVideo(currentIndex, -1, 300);
    }

    /** The page's player shows its first frame. */
    public void onPlaybackPrepared(boolean begin, boolean canShowPlayer) {
        Logger.i(TAG, "prepared:" + currentPlayUrl + ", begin:" + begin);
        if (canShowPlayer) {
            // Reapplies the stored controls visibility once the first frame is ready.
            showPlayView(isPlayViewVisible());
        }
    }

    /** Picks the decoder of the page before url plays: software when so configured. */
    public void checkCodec(String url) {
        if (curPlayView instanceof PlayViewLayout) {
            PlayViewLayout layout = (PlayViewLayout) curPlayView;
            int mode = swDecode ? PlayViewLayout.MODE_SW : PlayViewLayout.MODE_HW;
            // The decoder is switched only when the page's mode differs from the configured one.
            if (layout.decodeMode != mode) {
                layout.switchDecodeMode(mode, null);
            }
        }
    }

    /** Phone files bring no camera track: only an already cached one is shown. */
    public void startTrackDownload(String url) {
        if (curPlayView instanceof AbsPlayView) {
            ((AbsPlayView) curPlayView).reloadTrack();
        }
    }

    public String makeSnapshotPath() {
        return StorageMgr.USER_IMG_PATH + dateFormat.format(System.currentTimeMillis()) + "_snap.jpg";
    }

    /** Saves the frame on screen as a photo of the phone album. */
    public void snapshot(String path) {
        if (isSnapshotting || !(curPlayView instanceof PlayViewLayout)) {
            return;
        }
        isSnapshotting = true;
        // Captures the current frame of the current page; only a saved file is registered with the
        // phone album.
        boolean saved = ((PlayViewLayout) curPlayView).playerLib.snapshot(path);
        if (saved) {
            albumService.localResService.newFileSave(path);
        }
        showToast(saved ? R.string.comm_btn_snapshot_success : R.string.comm_btn_snapshot_failed);
        isSnapshotting = false;
    }

    public boolean isOsdSupported() {
        return false;
    }

    /** Phone files can be sought. */
    public boolean hasLocalCopy() {
        return true;
    }

    public boolean isDeviceSupported() {
        return false;
    }

    public int getCenterMenuRes() {
        return 0;
    }

    public boolean isCenterMenuEnabled() {
        return false;
    }

    public String getThumbnailPath(int pos) {
        return videoList.get(pos).getThumbnailPath();
    }

    public long getFileSize(int pos) {
        return videoList.get(pos).getFileSize();
    }

    public boolean isDownloadedAt(int pos) {
        return true;
    }

    public String formatCreateTime(int pos) {
        // Uses the file's last-modified time; a file that no longer exists gives 0, which formats
        // as the epoch.
        return fileTimeFormat.format(new File(playUrls.get(pos)).lastModified());
    }

    public void openEditor() {
        VVideo video = videoList.get(currentIndex);
        Intent intent = new Intent(this, VideoEditActivity.class);
        intent.putExtra("key_src_video_path", video.getLocalUrl());
        // The duration is multiplied by 1000 for the editor's millisecond extra, e.g. 65 becomes
        // 65000.
        intent.putExtra("key_video_duration", video.getDuration() * 1000L);
        startActivity(intent);
    }

    public void shareCurrent() {
        VVideo video = videoList.get(currentIndex);
        ShareHelper.getInstance().share(this, video.getLocalUrl(),
                video.getMakeType() == 10 ? ShareHelper.SHARE_TYPE_AUDIO : ShareHelper.SHARE_TYPE_VIDEO);
    }

    public void showDeleteDialog() {
        CommonDialog dialog = DialogFactory.createTwoButtonDialog(this, getString(R.string.comm_confirm_delete),
                "DEL_LOCAL_VIDEO_DLG");
        dialog.setConfirmText(getString(R.string.comm_btn_delete));
        dialog.setConfirmColor(R.color.color_front_warn);
        // The dialog is dismissed before the delete runs.
        dialog.setOnConfirmListener(v -> {
            dialog.dismiss();
            deleteCurrentFile();
        });
        dialog.show(this);
    }

    public void onDeleteDone() {
        showTip(R.string.comm_file_del_done);
        // The counts and adapters are refreshed first; if the last file was removed the player
        // then closes.
        indexIndicator.setCount(playUrls.size());
        pagerAdapter.notifyDataSetChanged();
        thumbAdapter.notifyDataSetChanged();
        if (playUrls.isEmpty()) {
            finish();
            return;
        }
        // Deleting the last page moves to the new last one, e.g. deleting index 3 of 4 gives index
        // 2; otherwise the same index now shows the next file.
        if (currentIndex >= playUrls.size()) {
            currentIndex = playUrls.size() - 1;
        }
        viewPager.setCurrentItem(currentIndex);
        // onPageChanged is called directly, so the title, indicator and strip follow even when the
        // index stays the same.
        onPageChanged(currentIndex);
    }

    /** A page became current; subclasses call super first. */
    public void onPageChanged(int pos) {
        currentIndex = pos;
        indexIndicator.setIndex(pos);
        titleView.setText(FileUtils.getFileName(playUrls.get(pos)));
        refreshThumbList();
        // Only phone files are checked for audio here; camera lists keep their buttons as set.
        if (playSource == 0) {
            // Audio recordings cannot be edited or reported.
            boolean audio = videoList.get(pos).getMakeType() == 10;
            ViewUtils.setVisible(!audio, editBtn, landscapeEditBtn, reportBtn, landscapeReportBtn);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            onBackPressed();
        } else if (v == editBtn || v == landscapeEditBtn) {
            openEditor();
        } else if (v == shareBtn || v == landscapeShareBtn) {
            shareCurrent();
        } else if (v == deleteBtn || v == landscapeDeleteBtn) {
            if (deletable) {
                showDeleteDialog();
            }
        } else if (v == snapshotBtn) {
            snapshot(makeSnapshotPath());
        } else if (v == orientationBtn) {
            // Toggles between the two orientations; onConfigurationChanged then lays the page out
            // again.
            setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ((v == reportBtn || v == landscapeReportBtn) && playSource == 0) {
            // Camera files are reported by the camera player itself.
            reportCurrent();
        }
    }

    public void onBack() {
        finish();
    }

    /** Lays out the page for the current orientation. */
    public void updateOrientation() {
        boolean portrait = isPortrait();
        portraitLayout.setVisibility(portrait ? View.VISIBLE : View.GONE);
        updateBarVisibility(portrait, !portrait);
        // resetPagerLayout takes a landscape flag, hence the inverted value.
        resetPagerLayout(!portrait);
        _updatePlayerLayout(portrait);
    }

    public void _updatePlayerLayout(boolean portrait) {
        if (curPlayView instanceof AbsPlayView) {
            ((AbsPlayView) curPlayView).updateLayout(portrait, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
    }

    /** Portrait: a 16:9 box under the action bar; landscape: the whole screen. */
    public void resetPagerLayout(boolean land) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        lp.width = land ? ViewGroup.LayoutParams.MATCH_PARENT : displayMetrics.widthPixels;
        // Portrait height is width × 9 / 16 in whole pixels, e.g. 1080 wide gives 607.
        lp.height = land ? ViewGroup.LayoutParams.MATCH_PARENT : displayMetrics.widthPixels * 9 / 16;
        lp.topMargin = land ? 0 : getResources().getDimensionPixelSize(R.dimen.action_status_bar_height);
        viewPager.setLayoutParams(lp);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlbumMsg(AlbumEBusMsg msg) {
        // A GPS/gyro track arrived: show it on the page.
        if (msg.msgId == 197636 && curPlayView instanceof AbsPlayView) {
            ((AbsPlayView) curPlayView).reloadTrack();
        }
    }

    //endregion

    //region helpers

    public List<VVideo> loadVideos(int from) {
        LocalResService res = albumService.localResService;
        List<VVideo> list;
        switch (from) {
            case 2:
                list = res.warnVideoFiles.isEmpty()
                        ? (List<VVideo>) res.queryResTopSizeExist(Integer.MAX_VALUE, LocalResService.CODE_COLLISION)
                        : res.warnVideoFiles;
                break;
            case 4:
                list = res.pipVideoFiles;
                break;
            case 5:
                list = (List<VVideo>) res.queryResTopSizeExist(Integer.MAX_VALUE, LocalResService.CODE_AUDIO);
                break;
            default:
                list = (List<VVideo>) res.queryResTopSizeExist(Integer.MAX_VALUE, LocalResService.CODE_VIDEO);
                break;
        }
        // Same order as the album tab's tiles, so "img_pos" points at the tapped file.
        list = new ArrayList<>(list);
        Collections.sort(list);
        return list;
    }

    public final void deleteCurrentFile() {
        // Guards against an index left past the end of the list.
        if (currentIndex >= playUrls.size()) {
            showTip(R.string.album_con_deleted_file);
            return;
        }
        if (curPlayView instanceof AbsPlayView) {
            ((AbsPlayView) curPlayView).stopPlay();
        }
        String path = playUrls.get(currentIndex);
        // Success is judged by whether the file is gone afterwards; on failure both lists and the
        // page stay as they were.
        albumService.localResService.deleteFile(path, 2);
        if (new File(path).exists()) {
            showToast(R.string.comm_file_del_failed);
            return;
        }
        // The same index is removed from both parallel lists, keeping them aligned.
        playUrls.remove(currentIndex);
        videoList.remove(currentIndex);
        onDeleteDone();
    }

    public final void reportCurrent() {
        VVideo video = videoList.get(currentIndex);
        // The last report's category and remark are read from preferences; a missing or unparsable
        // value gives an empty ReportInfo.
        ReportInfo reportInfo = JsonParser.fromJson(ReportInfo.class, PrefStore.getString("reportFileInfo_tagstring", ""));
        if (reportInfo == null) {
            reportInfo = new ReportInfo();
        }
        ActivityLauncher.startEditActivity(this, 1, video.getLocalUrl(), video.getDuration() * 1000L,
                reportInfo.category, reportInfo.remark);
    }

    public final void setCurrentPlayView(View view) {
        // All three aliases are assigned together, so code reading any of them sees the same page.
        curPlayView = currentPlayView = playView = view;
    }

    public void updateBarVisibility(boolean portraitBarVisible, boolean landscapeBarVisible) {
        portraitBar.setVisibility(portraitBarVisible ? View.VISIBLE : View.GONE);
        landscapeBar.setVisibility(landscapeBarVisible ? View.VISIBLE : View.GONE);
    }

    public void postDelayed(Runnable runnable, long ms) {
        handler.postDelayed(runnable, ms);
    }

    public void showTip(int resId) {
        ToastUtil.show(resId);
    }

    /**
     * Shows or hides the page's controls; in landscape the action bar and the tool bar follow
     * them.
     */
    public void showPlayView(boolean visible) {
        playViewVisible = visible;
        // In landscape the action bar and the tool bar follow the controls; in portrait the action
        // bar always shows and the landscape bar is left as updateBarVisibility set it.
        if (isLandscape()) {
            actionbarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            landscapeBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            actionbarLayout.setVisibility(View.VISIBLE);
        }
        if (curPlayView instanceof AbsPlayView) {
            SimplePlayerControllerLayout controller = ((AbsPlayView) curPlayView).controller;
            // The controller is told only when its state differs, which also covers calls made
            // when nothing changed.
            if (controller != null && controller.controlsShown != visible) {
                controller.showControls(visible);
            }
        }
    }

    public boolean isPlayViewVisible() {
        return playViewVisible;
    }

    public void refreshThumbList() {
        if (thumbAdapter == null) {
            return;
        }
        thumbAdapter.notifyDataSetChanged();
        // The strip scrolls only to a position it actually has.
        if (currentIndex < thumbAdapter.getItemCount()) {
            thumbList.scrollToPosition(currentIndex);
        }
    }

    public boolean isPageDestroyed() {
        // A finishing activity counts as destroyed, so plays posted after finish() do nothing.
        return isDestroyed() || isFinishing();
    }

    //endregion

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait; only a back in portrait closes the player.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            onBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The metrics are read again because width and height change with the orientation.
        displayMetrics = getResources().getDisplayMetrics();
        // curPlayView is null before the first page becomes primary and after the current page was
        // destroyed.
        if (curPlayView != null) {
            updateOrientation();
            showPlayView(isPlayViewVisible());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playbackPaused) {
            playbackPaused = false;
            restartPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped while finishing: onDestroy stops every page then, and playbackPaused stays
        // false, so no restart is scheduled.
        if (curPlayView instanceof AbsPlayView && !isFinishing()) {
            ((AbsPlayView) curPlayView).stopPlay();
            playbackPaused = true;
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending play request so it cannot fire after the pages are stopped.
        handler.removeCallbacksAndMessages(null);
        if (viewPager != null) {
            // Every page still attached to the pager is stopped, not only the current one.
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View child = viewPager.getChildAt(i);
                if (child instanceof AbsPlayView) {
                    ((AbsPlayView) child).stopPlay();
                }
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public class VideoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return playUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /** Pages are rebuilt on every change, so removals show at once. */
        @Override
        public int getItemPosition(Object object) {
            // Because the current page is recreated as well, setPrimaryItem sees a new object
            // after each data change and starts playback on it.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // createPlayView adds the page to the container itself.
            View view = createPlayView(container, scaleListener, position);
            // The shared listener is attached so the current page's prepare event reaches
            // onPlaybackPrepared.
            if (view instanceof AbsPlayView) {
                ((AbsPlayView) view).playListener = playListener;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof AbsPlayView) {
                ((AbsPlayView) object).stopPlay();
            }
            // Clearing the current view makes pending plays and prepare events see that the page
            // is gone.
            if (object == curPlayView) {
                setCurrentPlayView(null);
            }
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this repeatedly for the same page, so playback is set up only when
            // the primary page actually changes.
            if (object == curPlayView) {
                return;
            }
            if (curPlayView instanceof AbsPlayView) {
                ((AbsPlayView) curPlayView).stopPlay();
            }
            setCurrentPlayView((View) object);
            // The new page is laid out for the orientation, shown with the stored controls
            // visibility, then played after 300 ms.
            updateOrientation();
            showPlayView(isPlayViewVisible());
            playVideo(position, -1, 300);
        }
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView text;

        public ThumbHolder(LinearLayout item, ImageView image, TextView text) {
            super(item);
            this.image = image;
            this.text = text;
        }
    }

    /** Strip of the pages' thumbnails with time and size; a tap turns to that page. */
    public class ThumbListAdapter extends RecyclerView.Adapter<ThumbHolder> {
        @Override
        public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Items are 96 dp wide, e.g. at density 3 an item is 288 px wide with a 162 px high
            // thumbnail.
            int w = (int) (96 * displayMetrics.density);
            LinearLayout item = new LinearLayout(parent.getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(4, 4, 4, 4);
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(image, new LinearLayout.LayoutParams(w, w * 9 / 16));
            TextView text = new TextView(parent.getContext());
            text.setTextSize(10);
            item.addView(text, new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ThumbHolder(item, image, text);
        }

        @Override
        public void onBindViewHolder(ThumbHolder holder, int position) {
            String thumb = getThumbnailPath(position);
            // Only a thumbnail file that exists is loaded; otherwise the image is cleared, so a
            // recycled holder keeps no old picture.
            if (thumb != null && new File(thumb).exists()) {
                Glide.with(holder.image).load(thumb).into(holder.image);
            } else {
                holder.image.setImageDrawable(null);
            }
            String text = formatCreateTime(position) + "\n" + StringUtils.formatFileSize(getFileSize(position));
            // The downloaded line appears only for camera playback lists.
            if (playSource == 1 && isDownloadedAt(position)) {
                text += "\n" + getString(R.string.file_list_item_downloaded);
            }
            holder.text.setText(text);
            // The current page's item is highlighted; refreshThumbList rebinds every item after
            // each page change.
            holder.itemView.setBackgroundColor(position == currentIndex ? Color.LTGRAY : Color.TRANSPARENT);
            // The holder's position is read at tap time, so it stays right after deletions shift
            // the list.
            holder.itemView.setOnClickListener(v -> viewPager.setCurrentItem(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return playUrls.size();
        }
    }
}
