/*
 * Shows the local album as up to five horizontal rows: videos, images, warn videos, pip videos and
 * audio. Each row has at most MAX_SHOW_NUM thumbnail tiles, a total count and a "more" button.
 * refreshContent, onResume and an AlbumEBusMsg from EventBus all lead to loadResources, which
 * starts a LoadResourcesTask; that task writes the public file lists and then calls fillGrid for
 * each row. The first load waits until the album module is ready, and later loads run only when
 * the service's fileChangDate moves past lastChangeDate. Every tap on a tile or a "more" button
 * passes a storage permission request before handleItemClick opens a viewer or LocalAlbumActivity.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.LocalAlbumActivity;
import com.dalterex.app.ui.activity.LocalImagePagerActivity;
import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;
import com.dalterex.app.ui.activity.PipPlayerActivity;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;

import app.kit.client.base.AppHolder;
import app.device.oem.OemUtils;
import app.device.util.SocUtils;
import app.util.StringUtils;
import app.util.TimeUtils;
import app.helper.DimenUtils;
import app.helper.PermissionUtils;
import app.core.util.Logger;
import app.shared.common.base.util.ViewUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相册模块
 */
public class AlbumTabFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Caps the tiles per row in LoadResourcesTask and divides the usable screen width in initView,
     * so this many square tiles fill one row.
     */
    public static final int MAX_SHOW_NUM = 4;

    /**
     * True until the first refreshContent call, which decides between loading at once and waiting
     * for the module.
     */
    public boolean firstLoad = true;

    /**
     * Set in refreshContent when the album module is already initialised at first load, else by
     * onReceiveMsg once the module is ready. refreshIfChanged does nothing while this is false.
     */
    public boolean moduleReady = false;

    /**
     * Set by attachWithFlag. When false, initData starts the first load itself and hides the
     * action bar.
     */
    public boolean actionbarVisible = true;

    public ViewGroup actionbarLayout;

    public ViewGroup emptyLayout;

    public ViewGroup tabContainer;

    public View waitProgress;

    /** 图片 */
    public ViewGroup imageArea;
    public TextView imageNumText;
    public LinearLayout imageListContainer;
    public RelativeLayout imageMoreLayout;

    /** 视频 */
    public ViewGroup videoArea;
    public TextView videoNumText;
    public LinearLayout videoListContainer;
    public RelativeLayout videoMoreLayout;

    /** 碰撞视频 */
    public ViewGroup warnArea;
    public TextView warnNumText;
    public LinearLayout warnListContainer;
    public RelativeLayout warnMoreLayout;

    /** 图中图视频 */
    public ViewGroup pipArea;
    public TextView pipNumText;
    public LinearLayout pipListContainer;
    public RelativeLayout pipMoreLayout;

    /** 录音文件 */
    public ViewGroup audioArea;
    public TextView audioNumText;
    public LinearLayout audioListContainer;
    public RelativeLayout audioMoreLayout;

    /**
     * Looked up from the album module by loadResources and kept afterwards. It is null until then,
     * and refreshIfChanged does nothing while it is null.
     */
    public LocalResService resService;

    /**
     * Written by LoadResourcesTask.doInBackground and read by fillGrid and handleItemClick. Each
     * stays null until a task has assigned it.
     */
    public List<VImage> imageFiles;
    public List<VVideo> warnVideos;
    public List<VVideo> videoFiles;
    public List<VVideo> pipVideos;
    public List<VVideo> audioFiles;

    /**
     * Tile size in pixels, computed once in initView; width and height are equal, so tiles are
     * square.
     */
    public int itemWidth;
    public int itemHeight;

    /**
     * Holds the last fileChangDate that triggered a reload. It starts at 0 and is advanced only in
     * refreshIfChanged, so the first load from refreshContent or onReceiveMsg leaves it at 0.
     */
    public long lastChangeDate = 0;

    @Override
    public void initView() {
        actionbarLayout = rootView.findViewById(R.id.acitonbar_layout);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        tabContainer = rootView.findViewById(R.id.album_tab_container);
        waitProgress = rootView.findViewById(R.id.wait_progress);
        // Both stay hidden until refreshContent shows the spinner while waiting for the module, or
        // until LoadResourcesTask.onPostExecute shows the container and hides the spinner.
        tabContainer.setVisibility(View.GONE);
        waitProgress.setVisibility(View.GONE);

        videoArea = rootView.findViewById(R.id.video_area_layout);
        videoNumText = rootView.findViewById(R.id.album_video_group_num);
        videoListContainer = rootView.findViewById(R.id.video_file_list_container);
        videoMoreLayout = rootView.findViewById(R.id.album_video_group_more_layout);

        imageArea = rootView.findViewById(R.id.image_area_layout);
        imageNumText = rootView.findViewById(R.id.album_image_group_num);
        imageListContainer = rootView.findViewById(R.id.image_file_list_container);
        imageMoreLayout = rootView.findViewById(R.id.album_image_group_more_layout);

        warnArea = rootView.findViewById(R.id.warn_area_layout);
        warnNumText = rootView.findViewById(R.id.album_warn_group_num);
        warnListContainer = rootView.findViewById(R.id.warn_file_list_container);
        warnMoreLayout = rootView.findViewById(R.id.album_warn_group_more_layout);

        pipArea = rootView.findViewById(R.id.pip_area_layout);
        pipNumText = rootView.findViewById(R.id.album_pip_group_num);
        pipListContainer = rootView.findViewById(R.id.pip_file_list_container);
        pipMoreLayout = rootView.findViewById(R.id.album_pip_group_more_layout);

        audioArea = rootView.findViewById(R.id.audio_area_layout);
        audioNumText = rootView.findViewById(R.id.album_audio_group_num);
        audioListContainer = rootView.findViewById(R.id.audio_file_list_container);
        audioMoreLayout = rootView.findViewById(R.id.album_audio_group_more_layout);

        // Takes the screen width, subtracts a 10 dp margin on each side and splits the rest into
        // MAX_SHOW_NUM squares. For example, a 1080 px wide screen where dpToPx returns 30 gives
        // (1080 - 60) / 4 = 255 px per side.
        itemWidth = itemHeight = (getResources().getDisplayMetrics().widthPixels - DimenUtils.dpToPx(getContext(), 10.0F) * 2) / MAX_SHOW_NUM;

        // The "more" layouts carry no tag, which is how handleItemClick tells them apart from
        // tiles.
        videoMoreLayout.setOnClickListener(this);
        imageMoreLayout.setOnClickListener(this);
        warnMoreLayout.setOnClickListener(this);
        pipMoreLayout.setOnClickListener(this);
        audioMoreLayout.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Registered here and unregistered in onDestroy, so onReceiveMsg can arrive at any point
        // between the two.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.album_tab_fragment_layout, container, false);
    }

    /**
     * Returns this for chaining. Call it before initData runs, or the default true keeps the
     * action bar visible.
     */
    public AlbumTabFragment attachWithFlag(AbsActionbarActivity act, boolean actionbarVisible) {
        super.attachTab(act);
        this.actionbarVisible = actionbarVisible;
        return this;
    }

    @Override
    public void refreshContent() {
        if (firstLoad) {
            firstLoad = false;
            // If the module is already initialised, this loads at once. Otherwise it shows the
            // spinner and leaves the first load to onReceiveMsg.
            if (DalterexSDK.isModuleInited("module_album")) {
                moduleReady = true;
                loadResources();
            }
            else {
                waitProgress.setVisibility(View.VISIBLE);
            }
        }
        else {
            refreshIfChanged();
        }

        // Reapplied on every call, whichever branch ran above.
        ViewUtils.applyState(AppHolder.getInstance().session.config.getState(), audioArea);
    }

    @Override
    public void initData() {
        // Rows the device cannot use are hidden here, though LoadResourcesTask still queries and
        // fills them.
        if (!OemUtils.isPipSupported()) {
            pipArea.setVisibility(View.GONE);
        }
        if (!SocUtils.isSupportedDevice(null)) {
            warnArea.setVisibility(View.GONE);
        }

        if (!actionbarVisible) {
            // With no action bar, the fragment triggers its own first load here before hiding the
            // bar.
            refreshContent();
            actionbarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 检查资源是否更新过
     */
    public final void refreshIfChanged() {
        // Reloads only when the service's change stamp is strictly newer. For example, with
        // lastChangeDate 0 and fileChangDate 5, it reloads and stores 5; a later call that still
        // sees 5 does nothing.
        if (moduleReady && resService != null) {
            long newDate = resService.fileChangDate;
            if (newDate > lastChangeDate) {
                lastChangeDate = newDate;
                loadResources();
            }
        }
    }

    /**
     * Attached to every file tile built by fillGrid. It carries the file, its row code and its
     * position, so the single shared click listener can route the tap.
     */
    public class FileTag {
        public VBaseFile file;
        /** 0：首页视频 1：首页图片 2：碰撞视频 4：图中图视频 5：录音文件 */
        public int groupType;
        /**
         * Position in the row's list, sent to the viewer as "img_pos".
         */
        public int index;
    }

    /**
     * 实时更新缩略图
     * @param groupType 填充到哪个group
     * @param groupContainer 填充的group容器
     */
    public final void fillGrid(List<? extends VBaseFile> resList, int groupType, ViewGroup groupContainer) {
        // Old tiles are cleared first, so repeated loads replace the row instead of appending to
        // it.
        groupContainer.removeAllViews();

        // A null or empty list gets one placeholder tile of the same size in place of file tiles.
        if (resList == null || resList.isEmpty()) {
            ImageView imageView = new ImageView(groupContainer.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The gap between tiles is density plus 0.2, truncated: density 3.0 gives 3 px and
            // density 2.75 gives 2 px.
            int w = (int) (getResources().getDisplayMetrics().density + 0.2f);
            lp.setMarginEnd(w);
            lp.width = itemWidth;
            lp.height = itemHeight;

            int padding = getRes().getDimensionPixelOffset(R.dimen.dp_26);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setBackgroundColor(getRes().getColor(R.color.color_table_head_bg));
            imageView.setImageResource(R.drawable.empty_data_album_no_file1);
            groupContainer.addView(imageView, lp);
        }
        else  {
            for (int i = 0; i < resList.size(); i++) {
                VBaseFile file = resList.get(i);

                View itemLayout = View.inflate(getContext(), R.layout.album_grid_list_item, null);

                ImageView imgView = itemLayout.findViewById(R.id.file_cover_img);

                TextView durationText = itemLayout.findViewById(R.id.video_duration_txt);
                TextView fileSizeText = itemLayout.findViewById(R.id.video_size_txt);
                ImageView videoIcon = itemLayout.findViewById(R.id.video_type_ind);
                TextView positionIndText = itemLayout.findViewById(R.id.position_ind);

                // Files with makeType 10 show a fixed drawable instead of the thumbnail from
                // resService.
                boolean isAudioFile = file.getMakeType() == 10;
                Glide.with(getContext())
                        .load(isAudioFile ? R.drawable.bg_audio_file_black : resService.getFileThumbnail(file))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imgView);

                // Files with media type 2 are cast to VVideo to read their duration, which is
                // multiplied by 1000 before formatting. Other files hide the duration text and the
                // video icon.
                if (file.getMediaType() == 2) {
                    videoIcon.setVisibility(View.VISIBLE);
                    durationText.setVisibility(View.VISIBLE);
                    durationText.setText(StringUtils.formatDuration(((VVideo)file).getDuration() * 1000L));

                    fileSizeText.setVisibility(View.VISIBLE);
                    fileSizeText.setText(StringUtils.formatFileSize(file.getFileSize()));
                }
                else {
                    durationText.setVisibility(View.GONE);
                    videoIcon.setVisibility(View.GONE);
                }

                // Position codes 1, 2 and 5 show the front, rear and center labels; any other
                // value hides the label.
                if (file.getPostion() == 1) {
                    positionIndText.setVisibility(View.VISIBLE);
                    positionIndText.setText(getString(R.string.file_pos_front));
                }
                else if (file.getPostion() == 2) {
                    positionIndText.setVisibility(View.VISIBLE);
                    positionIndText.setText(getString(R.string.file_pos_rear));
                }
                else if (file.getPostion() == 5) {
                    positionIndText.setVisibility(View.VISIBLE);
                    positionIndText.setText(getString(R.string.file_pos_center));
                }
                else {
                    positionIndText.setVisibility(View.GONE);
                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                int w = (int) (getResources().getDisplayMetrics().density + 0.2f);
                lp.setMarginEnd(w);
                lp.width = itemWidth;
                lp.height = itemHeight;
                groupContainer.addView(itemLayout, lp);

                FileTag fileTag = new FileTag();
                fileTag.file = file;
                fileTag.index = i;
                fileTag.groupType = groupType;

                // Setting the tag and this listener together is what lets handleItemClick find the
                // tapped file.
                itemLayout.setTag(fileTag);
                itemLayout.setOnClickListener(this);
            }
        }
    }

    /**
     * 点击查看
     */
    public final void handleItemClick(View view) {
        // A null tag means the view is one of the "more" layouts wired up in initView.
        FileTag fileTag = (FileTag) view.getTag();

        if (fileTag != null) {
            if (fileTag.groupType == 1) {
                Logger.w(TAG, "view image:" + fileTag.file.getLocalUrl());

                // The pager receives only the URLs in imageFiles, which are the tiles of this row,
                // and starts at the tapped index.
                String[] imgs = new String[imageFiles.size()];
                for (int i = 0; i < imageFiles.size(); i++) {
                    VImage img = imageFiles.get(i);
                    imgs[i] = img.getLocalUrl();
                }
                Intent details_intent = new Intent(getContext(), LocalImagePagerActivity.class);
                details_intent.putExtra("imgs_extr", imgs);
                details_intent.putExtra("img_pos", fileTag.index);
                details_intent.putExtra("from", 1);
                getContext().startActivity(details_intent);
            }
            else if (fileTag.groupType == 0
                    || fileTag.groupType == 2) {
                // run video player
                Intent details_intent = new Intent(getContext(), LocalVideoPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("img_pos", fileTag.index);
                // Row code 0 is sent as "from" 1 and row code 2 as "from" 2. The player receives
                // only the index and the source, not the file itself.
                bundle.putInt("from", (fileTag.groupType == 0) ? 1 : 2);
                details_intent.putExtras(bundle);
                startActivity(details_intent);

                Logger.w(TAG, "play video:" + fileTag.file.getLocalUrl());
            }
            else if (fileTag.groupType == 4) {
                Intent details_intent = new Intent(getContext(), PipPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("img_pos", fileTag.index);
                bundle.putInt("from", 4);
                details_intent.putExtras(bundle);
                startActivity(details_intent);

                Logger.w(TAG, "play pip video:" + fileTag.file.getLocalUrl());
            }
            else if (fileTag.groupType == 5) {
                // run video player
                Intent details_intent = new Intent(getContext(), LocalVideoPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("img_pos", fileTag.index);
                bundle.putInt("from", 5);
                details_intent.putExtras(bundle);
                startActivity(details_intent);
            }
        }
        else {
            // view more
            Intent intent = new Intent(getContext(), LocalAlbumActivity.class);
            // The "index_tab" value sent for each "more" button equals that row's code.
            switch(view.getId()) {
                case R.id.album_video_group_more_layout: {  // video
                    intent.putExtra("index_tab", 0);
                    getContext().startActivity(intent);
                }
                    break;
                case R.id.album_image_group_more_layout: { // image
                    intent.putExtra("index_tab", 1);
                    getContext().startActivity(intent);
                }
                    break;
                case R.id.album_warn_group_more_layout: { // warn video
                    intent.putExtra("index_tab", 2);
                    getContext().startActivity(intent);
                }
                    break;
                case R.id.album_pip_group_more_layout: { // pip video
                    intent.putExtra("index_tab", 4);
                    getContext().startActivity(intent);
                }
                    break;
                case R.id.album_audio_group_more_layout: {
                    intent.putExtra("index_tab", 5);
                    getContext().startActivity(intent);
                }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // handleItemClick runs only after storage permission is granted. On denial, the callback
        // clears BaseActivity.isInitGrantStoragePermission and nothing else happens with the tap.
        PermissionUtils.requestStoragePermission(activity, () -> handleItemClick(view), () -> BaseActivity.isInitGrantStoragePermission = false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The service is looked up once and then kept. Each call starts a new LoadResourcesTask with a
     * fresh five-slot counts array.
     */
    public final void loadResources() {
        if (resService == null) {
            // Every caller reaches this point only after moduleReady has been set.
            AlbumService albumModule = (AlbumService)DalterexSDK.getModule("module_album");
            resService = albumModule.localResService;
        }

        new LoadResourcesTask(this, new long[5]).execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg msgData) {
        Logger.w(TAG, "[[eventBus]], new msg received:" + msgData.msgId);

        // Only message id 198657 is acted on, and only once, because later copies find moduleReady
        // already true.
        if (msgData.msgId == 198657) {
            if (!moduleReady) {
                moduleReady = true;
                loadResources();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment reloads the rows if the files changed in the meantime.
        refreshIfChanged();
    }
}
