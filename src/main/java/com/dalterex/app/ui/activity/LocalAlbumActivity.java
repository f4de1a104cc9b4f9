/*
 * Shows the phone album as a four-column grid of tiles under a tab bar, with one tab per file
 * group. selectTab rebuilds the tab bar, reloads the group's files into the shared files list and
 * refreshes the grid, and onResume calls it each time the screen returns. Tapping a tile starts
 * the photo pager, the picture-in-picture player or the local video player with the tile's
 * position and a group code. loadFiles keeps the same ordering those viewers use, so that position
 * lands on the tapped file.
 */
package com.dalterex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The whole phone album, one tab per group ("index_tab": 0 videos, 1 photos, 2 collision videos,
 * 4 picture-in-picture videos, 5 audio recordings); a tile opens the matching viewer.
 */
public class LocalAlbumActivity extends BaseActivity {
    /**
     * TABS[i] is the group code of the tab labeled TAB_NAMES[i]; group code 3 has no tab.
     */
    public static final int[] TABS = {0, 1, 2, 4, 5};
    public static final int[] TAB_NAMES = {R.string.group_video, R.string.group_image,
            R.string.group_warn, R.string.group_pip, R.string.group_audio};

    public LocalResService resService;
    public int tab;
    /**
     * Shared by selectTab and the adapter, and replaced as a whole on every reload.
     */
    public List<VBaseFile> files = new ArrayList<>();
    public LinearLayout tabBar;
    public RecyclerView grid;
    public TextView emptyView;

    /** Called with the index of the tapped tab. */
    public interface TabListener {
        void onTab(int index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_grid);
        resService = DalterexSDK.getModule(AlbumService.class).localResService;
        tab = getIntent().getIntExtra("index_tab", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.main_tab_album);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        tabBar = findViewById(R.id.tab_bar);
        emptyView = findViewById(R.id.tv_empty);
        grid = findViewById(R.id.rv_album_grid);
        // Four columns here match TileHolder, which sizes each tile to a quarter of the grid's
        // width.
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(new TileAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return: a viewer may have deleted or added files.
        selectTab(tab);
    }

    public final void selectTab(int group) {
        tab = group;
        // Maps a group code back to its tab index, e.g. group 4 gives index 3; an unknown code
        // highlights the first tab while loadFiles treats it as videos.
        int index = 0;
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == group) {
                index = i;
            }
        }
        // The listener maps the tapped index back to a code, so tapping the fourth label selects
        // group 4.
        buildTabs(tabBar, TAB_NAMES, index, i -> selectTab(TABS[i]));
        files = loadFiles(group);
        grid.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The group's files in the order the viewers page them. */
    public final List<VBaseFile> loadFiles(int group) {
        List<VBaseFile> list;
        switch (group) {
            case 1:
                // The image pager pages getDbAllImages() in its own order.
                return new ArrayList<>(resService.getDbAllImages());
            case 2:
                // Collision videos come from the service's cached list when it has entries,
                // otherwise from queryResTopSizeExist with Integer.MAX_VALUE as the limit.
                list = new ArrayList<>(resService.warnVideoFiles.isEmpty()
                        ? resService.queryResTopSizeExist(Integer.MAX_VALUE, LocalResService.CODE_COLLISION)
                        : resService.warnVideoFiles);
                break;
            case 4:
                list = new ArrayList<>(resService.pipVideoFiles);
                break;
            case 5:
                list = new ArrayList<>(resService.queryResTopSizeExist(Integer.MAX_VALUE, LocalResService.CODE_AUDIO));
                break;
            default:
                list = new ArrayList<>(resService.queryResTopSizeExist(Integer.MAX_VALUE, LocalResService.CODE_VIDEO));
                break;
        }
        // Sorted by the files' natural order, the same sort LocalVideoPlayerActivity.loadVideos
        // applies to the same group, so a tile's position matches the player's page.
        Collections.sort(list);
        return list;
    }

    public final void openFile(int position) {
        Intent intent;
        if (tab == 1) {
            intent = new Intent(this, LocalImagePagerActivity.class);
        } else {
            // The picture-in-picture tab opens PipPlayerActivity; the video, collision and audio
            // tabs all open LocalVideoPlayerActivity.
            intent = new Intent(this, tab == 4 ? PipPlayerActivity.class : LocalVideoPlayerActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("img_pos", position);
        // The video tab 0 is sent as 1, the player's code for plain videos; every other tab sends
        // its own code, e.g. the audio tab sends 5.
        bundle.putInt("from", tab == 0 ? 1 : tab);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** Fills bar with one label per name; the selected one is highlighted. */
    public static void buildTabs(LinearLayout bar, int[] names, int selected, TabListener listener) {
        // The old labels are cleared first, because the bar is rebuilt on every tab change.
        bar.removeAllViews();
        Context context = bar.getContext();
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            TextView label = new TextView(context);
            label.setText(names[i]);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(context.getColor(i == selected ? R.color.blue_2271f2 : R.color.color_font_normal));
            label.setOnClickListener(v -> listener.onTab(index));
            // A width of 0 with weight 1 gives every label an equal share of the bar.
            bar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /** Shows a tile of album_grid_list_item: thumbnail, play mark, duration and size. */
    public static void bindTile(View tile, Object thumb, boolean video, long durationMs, long size, int position,
                                View.OnClickListener click) {
        ImageView cover = tile.findViewById(R.id.file_cover_img);
        if (thumb != null) {
            // thumb is either a drawable resource id or whatever getFileThumbnail returned, and
            // Glide loads either kind; a null thumb clears the image so a recycled tile keeps no
            // old picture.
            Glide.with(cover).load(thumb).into(cover);
        } else {
            cover.setImageDrawable(null);
        }
        tile.findViewById(R.id.video_type_ind).setVisibility(video ? View.VISIBLE : View.GONE);
        TextView duration = tile.findViewById(R.id.video_duration_txt);
        // The duration shows only for videos with a positive length; its text is set in every
        // case.
        duration.setVisibility(video && durationMs > 0 ? View.VISIBLE : View.GONE);
        duration.setText(StringUtils.formatDuration(durationMs));
        TextView sizeText = tile.findViewById(R.id.video_size_txt);
        sizeText.setVisibility(View.VISIBLE);
        sizeText.setText(StringUtils.formatFileSize(size));
        TextView positionText = tile.findViewById(R.id.position_ind);
        // Position codes 1, 2 and 5 show a badge (front, rear, and center for 5); any other code
        // hides it, so the center label set for those codes is never seen.
        positionText.setVisibility(position == 1 || position == 2 || position == 5 ? View.VISIBLE : View.GONE);
        positionText.setText(position == 1 ? R.string.file_pos_front : position == 2 ? R.string.file_pos_rear : R.string.file_pos_center);
        tile.setOnClickListener(click);
    }

    /** Square tile holder for a grid of four columns. */
    public static class TileHolder extends RecyclerView.ViewHolder {
        public TileHolder(ViewGroup parent) {
            super(View.inflate(parent.getContext(), R.layout.album_grid_list_item, null));
            // The parent's current width is used, so each tile is a square a quarter of the grid
            // wide.
            int size = parent.getWidth() / 4;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            itemView.setPadding(1, 1, 1, 1);
            itemView.setBackgroundColor(Color.WHITE);
        }
    }

    public class TileAdapter extends RecyclerView.Adapter<TileHolder> {
        @Override
        public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TileHolder(parent);
        }

        @Override
        public void onBindViewHolder(TileHolder holder, int position) {
            VBaseFile file = files.get(position);
            boolean video = file instanceof VVideo;
            // Files of make type 10, the audio recordings, show a fixed audio drawable instead of
            // a thumbnail.
            Object thumb = file.getMakeType() == 10 ? (Object) R.drawable.bg_audio_file_black : resService.getFileThumbnail(file);
            // The duration is multiplied by 1000 on its way into bindTile's millisecond parameter,
            // e.g. 65 becomes 65000; the tap reads the holder's position at tap time, so it stays
            // right after the list changes.
            bindTile(holder.itemView, thumb, video, video ? ((VVideo) file).getDuration() * 1000L : 0,
                    file.getFileSize(), file.getPostion(), v -> openFile(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
