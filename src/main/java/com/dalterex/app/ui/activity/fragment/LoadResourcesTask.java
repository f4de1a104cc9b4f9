/*
 * Loads the album summary for AlbumTabFragment in two steps. doInBackground picks up to
 * MAX_SHOW_NUM files per row from the fragment's LocalResService and fills the five-slot counts
 * array. onPostExecute then writes those totals into the row headers and builds each row with
 * fillGrid. Results go straight into the fragment's public list fields, which is how fillGrid and
 * handleItemClick later see them.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;

import app.core.common.base.util.task.BaseTask;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

/**
 * @ClassName LoadResourcesTask
 * @Description 加载资源的任务
 */
class LoadResourcesTask extends BaseTask<Void, Void> {
    private final AlbumTabFragment owner;
    /**
     * Slots 0 to 4 hold the totals for the video, image, warn, pip and audio rows, in that order.
     */
    private final long[] counts;

    public LoadResourcesTask(AlbumTabFragment owner, long[] counts) {
        this.owner = owner;
        this.counts = counts;
    }

    @Override
    public Void doInBackground(Void param) {
        // 获取最新的四个视频|图片|碰撞|图中图资源
        owner.videoFiles = (List<VVideo>) owner.resService.queryResTopSizeExist(AlbumTabFragment.MAX_SHOW_NUM, 2);
        Collections.sort(owner.videoFiles);

        // A cached service list is used when it is non-empty; otherwise the service is queried.
        // subList returns a view, so sorting it reorders the first entries of dbAllImages itself.
        int sucImageSize = owner.resService.dbAllImages.size();
        if (sucImageSize > 0) {
            owner.imageFiles = owner.resService.dbAllImages.subList(0, Math.min(sucImageSize, AlbumTabFragment.MAX_SHOW_NUM));
        } else {
            owner.imageFiles = (List<VImage>) owner.resService.queryResTopSizeExist(AlbumTabFragment.MAX_SHOW_NUM, 1);
        }
        Collections.sort(owner.imageFiles);

        int sucWarnSize = owner.resService.warnVideoFiles.size();
        if (sucWarnSize > 0) {
            owner.warnVideos = owner.resService.warnVideoFiles.subList(0, Math.min(sucWarnSize, AlbumTabFragment.MAX_SHOW_NUM));
        } else {
            owner.warnVideos = (List<VVideo>) owner.resService.queryResTopSizeExist(AlbumTabFragment.MAX_SHOW_NUM, 3);
        }
        Collections.sort(owner.warnVideos);

        // With no cached pip videos, pipVideos keeps its earlier value. That is null before any
        // load, and fillGrid shows null as the placeholder.
        int sucPipSize = owner.resService.pipVideoFiles.size();
        if (sucPipSize > 0) {
            owner.pipVideos = owner.resService.pipVideoFiles.subList(0, Math.min(sucPipSize, AlbumTabFragment.MAX_SHOW_NUM));
            Collections.sort(owner.pipVideos);
        }

        owner.audioFiles = (List<VVideo>) owner.resService.queryResTopSizeExist(AlbumTabFragment.MAX_SHOW_NUM, 5);
        Collections.sort(owner.audioFiles);

        counts[0] = owner.resService.queryResCount(2);
        counts[1] = owner.resService.queryResCount(1);
        counts[2] = owner.resService.queryResCount(3);
        counts[3] = owner.resService.queryResCount(4);
        counts[4] = owner.resService.queryResCount(5);

        return null;
    }

    @Override
    public void onPostExecute(Void param) {
        // The empty layout appears only when all five totals are zero. The row container is shown
        // and the spinner hidden either way.
        boolean isNoContent = counts[0] == 0 && counts[1] == 0 && counts[2] == 0 && counts[3] == 0 && counts[4] == 0;
        owner.emptyLayout.setVisibility(isNoContent ? View.VISIBLE : View.GONE);
        owner.tabContainer.setVisibility(View.VISIBLE);
        owner.waitProgress.setVisibility(View.GONE);

        // video
        owner.videoNumText.setText(MessageFormat.format(owner.getString(R.string.album_file_num), counts[0]));
        // The row codes passed here become FileTag.groupType on each tile and decide which screen
        // handleItemClick opens.
        owner.fillGrid(owner.videoFiles, 0, owner.videoListContainer);

        // image
        owner.imageNumText.setText(MessageFormat.format(owner.getString(R.string.album_file_num), counts[1]));
        owner.fillGrid(owner.imageFiles, 1, owner.imageListContainer);

        // warn video
        owner.warnNumText.setText(MessageFormat.format(owner.getString(R.string.album_file_num), counts[2]));
        owner.fillGrid(owner.warnVideos, 2, owner.warnListContainer);

        owner.pipNumText.setText(MessageFormat.format(owner.getString(R.string.album_file_num), counts[3]));
        owner.fillGrid(owner.pipVideos, 4, owner.pipListContainer);

        owner.audioNumText.setText(MessageFormat.format(owner.getString(R.string.album_file_num), counts[4]));
        owner.fillGrid(owner.audioFiles, 5, owner.audioListContainer);
    }
}
