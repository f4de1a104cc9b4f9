/*
 * Lists the connected camera's files in a four-column grid. onCreate takes the camera and album
 * services from the SDK and registers for EventBus. listFiles then puts the camera into playback
 * mode and asks the router for its file lists off the main thread. Each tab shows a copy of one
 * shared RemoteResService list: nextPage appends to the shared list, and selectTab rebuilds the
 * copy. The viewers and FileDownloadActivity get their files through
 * remoteResService.tmpDownFileList, not the intent. onDestroy unregisters and takes the camera out
 * of playback mode on a separate thread.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.DftDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.core.common.base.util.task.BaseTask;
import app.core.util.Logger;
import app.helper.PermissionUtils;
import sdk.common.util.Task;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The files on the connected camera, one tab per kind ("index_tab": 0 videos, 1 photos; then
 * event, park and audio files). A tile opens the camera video player or photo pager, a long press
 * downloads the file, "download all" the tab's files not yet in the phone album. Cameras listed in
 * part (AlbumFileListHelper) give the tab's next page when its end shows or it is shown empty.
 */
public class CameraAlbumActivity extends BaseActivity {
    private static final String TAG = "CameraAlbumActivity";
    /**
     * The tab order must match both tabList's switch and TAB_FILE_TYPES. For example, index 2
     * reads warnFileList and is paged with file type 2, and index 4 is paged with type 6.
     */
    public static final int[] TAB_NAMES = {R.string.group_video, R.string.group_image,
            R.string.group_event, R.string.group_park, R.string.group_audio};
    /** file type of each tab for AlbumFileListHelper.nextPage */
    public static final int[] TAB_FILE_TYPES = {0, 1, 2, 3, 6};

    public CameraService cameraService;
    public RemoteResService remoteResService;
    public Device device;
    public AbsDeviceRouter deviceRouter;
    public int tab;
    /**
     * A copy of the selected tab's shared list, rebuilt by selectTab. The adapter, openFile and
     * "download all" read this copy, so a new page shows only after selectTab runs again.
     */
    public List<RemoteFile> files = new ArrayList<>();
    public LinearLayout tabBar;
    public RecyclerView grid;
    public TextView emptyView;
    public View waitProgress;
    /**
     * False until the first listing ends, even a failed one; until then nextPage does nothing and
     * the empty text stays hidden.
     */
    public boolean listed;
    /**
     * One flag for all tabs, so only one page request runs at a time across the whole screen.
     */
    public boolean paging;
    /** tabs whose last page came */
    public final boolean[] tabListed = new boolean[TAB_NAMES.length];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_grid);
        cameraService = DalterexSDK.getModule(CameraService.class);
        remoteResService = DalterexSDK.getModule(AlbumService.class).remoteResService;
        device = cameraService.curConnectedDevice;
        deviceRouter = cameraService.deviceRouter;
        // Falls back to the video tab when the intent has no index_tab extra.
        tab = getIntent().getIntExtra("index_tab", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.camera_album);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        View downloadAll = findViewById(R.id.tv_download_all);
        downloadAll.setVisibility(View.VISIBLE);
        // Passes a snapshot of the tab shown at click time, so a later tab change does not alter
        // the list being downloaded.
        downloadAll.setOnClickListener(v -> download(new ArrayList<>(files)));
        tabBar = findViewById(R.id.tab_bar);
        emptyView = findViewById(R.id.tv_empty);
        waitProgress = findViewById(R.id.wait_progress);
        grid = findViewById(R.id.rv_album_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(new TileAdapter());
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // canScrollVertically(1) is false once the grid's end is on screen. This fires on
                // every such scroll, and nextPage's guards drop the repeats.
                if (!view.canScrollVertically(1)) {
                    nextPage();
                }
            }
        });
        // Registered before listing starts, so album and camera events during the listing reach
        // this screen.
        EventBus.getDefault().register(this);
        // This first call shows whatever the shared lists already hold; listed is still false, so
        // there is no empty text and no paging yet.
        selectTab(tab);
        listFiles();
    }

    /** Asks the camera for its file lists (blocking, off the main thread). */
    public final void listFiles() {
        // Without a device or router there is nothing to list, so the screen closes at once.
        if (device == null || deviceRouter == null) {
            showToast(R.string.comm_msg_camera_disconnect);
            finish();
            return;
        }
        waitProgress.setVisibility(View.VISIBLE);
        new BaseTask<Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object param) {
                try {
                    // Puts the camera into playback mode before listing; onDestroy takes it out
                    // with the false call.
                    deviceRouter.intoPlaybackUi(device, true);
                    deviceRouter.handleDeviceRemoteFileList(device);
                    return true;
                } catch (Exception e) {
                    Logger.e(TAG, e);
                    // onPostExecute ignores this result: listed becomes true after a failure too,
                    // so the tab then shows the lists as they are, possibly empty.
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean ok) {
                // The task can finish after the screen is gone, and its views are then left alone.
                if (isDestroyed()) {
                    return;
                }
                listed = true;
                waitProgress.setVisibility(View.GONE);
                // Re-selecting refreshes the copy and the grid, and asks for the first page if the
                // tab is empty.
                selectTab(tab);
            }
        }.execute();
    }

    /** The next page of the tab's files from the router's list helper (JieLi lists all at once). */
    public final void nextPage() {
        // Captures the tab, so a page that arrives after the user switched tabs still goes to the
        // tab that asked for it.
        final int index = tab;
        // Only a DftDeviceRouter is paged. A tab that has once had a null or empty page is never
        // asked again.
        if (!listed || paging || tabListed[index] || !(deviceRouter instanceof DftDeviceRouter)) {
            return;
        }
        paging = true;
        new BaseTask<Object, List<RemoteFile>>() {
            @Override
            public List<RemoteFile> doInBackground(Object param) {
                return ((DftDeviceRouter) deviceRouter).fileListHelper.nextPage(device, TAB_FILE_TYPES[index]);
            }

            @Override
            public void onPostExecute(List<RemoteFile> page) {
                paging = false;
                // A null or empty page marks the tab finished; this is set even when the screen is
                // already destroyed.
                tabListed[index] = page == null || page.isEmpty();
                if (isDestroyed() || tabListed[index]) {
                    return;
                }
                // Each file of the page goes through linkLocalCopy and downloadKeeper.add before
                // it joins the shared list.
                for (RemoteFile f : page) {
                    remoteResService.linkLocalCopy(f);
                    remoteResService.downloadKeeper.add(f, false);
                }
                // Appends to the shared list of the requesting tab; selectTab(tab) then rebuilds
                // the copy of whichever tab is shown now.
                tabList(index).addAll(page);
                selectTab(tab);
            }
        }.execute();
    }

    public final void selectTab(int index) {
        tab = index;
        LocalAlbumActivity.buildTabs(tabBar, TAB_NAMES, index, this::selectTab);
        files = new ArrayList<>(tabList(index));
        grid.getAdapter().notifyDataSetChanged();
        // Requiring listed keeps the empty text hidden while the first listing is still running.
        boolean empty = listed && files.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            // the grid reports no scroll while it stays empty: ask for the tab's first page here
            nextPage();
        }
    }

    /**
     * Returns the RemoteResService list itself, not a copy: nextPage appends to it and selectTab
     * copies it. Any index other than 1 to 4 gives the video list.
     */
    public final List<RemoteFile> tabList(int index) {
        switch (index) {
            case 1:
                return remoteResService.imageFileList;
            case 2:
                return remoteResService.warnFileList;
            case 3:
                return remoteResService.parkFileList;
            case 4:
                return remoteResService.audioFileList;
            default:
                return remoteResService.videoFileList;
        }
    }

    /** Opens the viewer with the tab's files, starting at position. */
    public final void openFile(int position) {
        // tmpDownFileList must be filled before startActivity, because the intent carries only the
        // position. Tab 1 opens the photo pager, and every other tab the video player.
        remoteResService.tmpDownFileList.clear();
        remoteResService.tmpDownFileList.addAll(files);
        Intent intent = new Intent(this, tab == 1 ? RemoteImagePagerActivity.class : RemoteVideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("img_pos", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** Downloads the files not yet in the phone album. */
    public final void download(List<RemoteFile> list) {
        // Already downloaded files are dropped. Of five files with two downloaded, three go to
        // FileDownloadActivity; if all five are downloaded, only a toast shows.
        List<RemoteFile> todo = new ArrayList<>();
        for (RemoteFile f : list) {
            if (!f.isDownloaded()) {
                todo.add(f);
            }
        }
        if (todo.isEmpty()) {
            showToast(R.string.file_list_item_downloaded);
            return;
        }
        // The list is handed over only once storage permission is granted; a denial resets
        // BaseActivity.isInitGrantStoragePermission to false.
        PermissionUtils.requestStoragePermission(this, () -> {
            remoteResService.tmpDownFileList.clear();
            remoteResService.tmpDownFileList.addAll(todo);
            Intent intent = new Intent(this, FileDownloadActivity.class);
            intent.putExtras(new Bundle());
            startActivity(intent);
        }, () -> BaseActivity.isInitGrantStoragePermission = false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Downloads and deletes done in the viewers show up here.
        if (listed) {
            // Only after listing, so resuming during the first listing does not ask for pages
            // early.
            selectTab(tab);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Runs only when listFiles could have entered playback mode. Leaving it goes on a separate
        // Task thread, just as entering it ran off the main thread.
        if (device != null && deviceRouter != null) {
            new Task("exit_playback") {
                @Override
                public void vrun() {
                    deviceRouter.intoPlaybackUi(device, false);
                }
            }.start();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlbumMsg(AlbumEBusMsg msg) {
        // A thumbnail was fetched.
        if (msg.msgId == 197635 && msg.param instanceof RemoteFile) {
            // A file that is not in the shown copy, for example one on another tab, gives -1 and
            // nothing is redrawn.
            int index = files.indexOf(msg.param);
            if (index >= 0) {
                grid.getAdapter().notifyItemChanged(index);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(CameraEBusMsg msg) {
        // Only this event id is handled; it shows the disconnect toast and closes the screen.
        if (msg.msgId == 263426) {
            showToast(R.string.comm_msg_camera_disconnect);
            finish();
        }
    }

    /**
     * Reuses LocalAlbumActivity's tile holder and bindTile, so both albums draw tiles the same
     * way; it reads this activity's files copy.
     */
    public class TileAdapter extends RecyclerView.Adapter<LocalAlbumActivity.TileHolder> {
        @Override
        public LocalAlbumActivity.TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LocalAlbumActivity.TileHolder(parent);
        }

        @Override
        public void onBindViewHolder(LocalAlbumActivity.TileHolder holder, int position) {
            RemoteFile file = files.get(position);
            boolean video = file instanceof RemoteVideo;
            // The thumbnail falls back from the local path to a fixed drawable for makeType 10,
            // and then to null.
            Object thumb = file.isThumbnailExists() ? file.getThumbnailLocalPath()
                    : file.makeType == 10 ? (Object) R.drawable.bg_audio_file_black : null;
            // A video's duration reaches bindTile multiplied by 1000 (12 becomes 12000). The click
            // reads the holder's position when tapped, not at bind time, so it stays correct after
            // items move.
            LocalAlbumActivity.bindTile(holder.itemView, thumb, video, video ? ((RemoteVideo) file).duration * 1000L : 0,
                    file.fileSize, file.postion, v -> openFile(holder.getAdapterPosition()));
            // Files already downloaded are drawn at 70% opacity.
            holder.itemView.setAlpha(file.isDownloaded() ? 0.7f : 1f);
            // A long press downloads only this file, through the same filter and permission step
            // as "download all".
            holder.itemView.setOnLongClickListener(v -> {
                List<RemoteFile> one = new ArrayList<>();
                one.add(file);
                download(one);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
