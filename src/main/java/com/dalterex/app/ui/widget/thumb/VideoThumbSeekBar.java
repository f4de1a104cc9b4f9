/*
 * Shows a horizontal strip of video frame thumbnails and reports the time under the screen centre
 * once scrolling stops. setVideoPath starts an ExtractThread that reads the duration into the
 * shared videoDuration, then pulls frames either with MediaMetadataRetriever (mp4) or through
 * FrameGenerator (other formats). Each frame is saved as a JPEG, and its path is posted to the UI
 * thread, where ThumbAdapter appends it. ScrollListener turns the first visible item's offset from
 * the centre into milliseconds, using videoDuration and the displayMetrics set in setupThumbList.
 * onDetachedFromWindow cancels extraction.
 */
package com.dalterex.app.ui.widget.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.widget.BaseCustomView;

import com.bumptech.glide.Glide;
import app.util.VideoUtils;
import app.util.BitmapSaver;
import app.helper.DimenUtils;
import sdk.core.app.base.decode.frame.FrameGenerator;
import sdk.core.app.base.decode.frame.FrameListener;
import sdk.core.app.ui.view.thumb.SpaceItemDecoration;
import sdk.core.app.ui.view.thumb.ThumbItem;
import app.util.FileUtils;
import app.common.util.IoUtils;
import app.core.util.Logger;
import sdk.core.common.base.util.callback.ValueCallback;

import java.util.ArrayList;
import java.util.List;

public class VideoThumbSeekBar extends BaseCustomView {
    public ExtractThread extractThread;
    /**
     * Written by the extraction thread and read on the UI thread by ScrollListener; while it is
     * still 0, onScrolled does nothing.
     */
    public long videoDuration;
    public ThumbAdapter adapter;
    public ValueCallback<Long> progressCallback;
    public DisplayMetrics displayMetrics;
    /**
     * Holds only the most recently posted frame runnable, so onDetachedFromWindow can remove just
     * that one.
     */
    public Runnable pendingCallback;

    public VideoThumbSeekBar(@NonNull Context context) {
        super(context);
    }

    public VideoThumbSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoThumbSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_thumb_seekbar;
    }

    @Override
    public void setupThumbList() {
        RecyclerView recyclerView = findViewById(R.id.rv_video_thumb);
        // 40 dp square cells, the same size setVideoPath passes to the extractor.
        int itemWH = DimenUtils.dp2px(context, 40f);
        displayMetrics = DimenUtils.getDisplayMetrics(context);

        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new ScrollListener());
        // Half the screen width matches supposePosition in ScrollListener, which treats the screen
        // centre as the playhead.
        recyclerView.addItemDecoration(new SpaceItemDecoration(displayMetrics.widthPixels / 2, 7));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThumbAdapter(itemWH, itemWH);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDetachedFromWindow() {
        // Extraction is cancelled before super so frames stop being posted to a detached view.
        if (extractThread != null) {
            extractThread.cancel();
            extractThread = null;
        }
        if (pendingCallback != null) {
            removeCallbacks(pendingCallback);
        }
        super.onDetachedFromWindow();
    }

    /**
     * 设置视频路径
     *
     * @param videoPath   视频文件路径
     * @param onScrollAct 时间轴滑动回调
     */
    public void setVideoPath(String videoPath, ValueCallback<Long> onScrollAct) {
        // The callback is stored before the thread starts, so any scroll after frames arrive can
        // report; each call creates and starts a new thread.
        this.progressCallback = onScrollAct;
        int itemWH = DimenUtils.dp2px(context, 40f);
        int thumbCount = 7;
        extractThread = new ExtractThread(itemWH, itemWH, videoPath, thumbCount);
        extractThread.start();
    }

    public final class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Last computed time in ms, delivered when scrolling goes idle; it keeps its old value
         * whenever onScrolled returns early or skips the update.
         */
        public long pendingPosition;
        /**
         * Latched once the strip is within 500 ms of the end, and cleared only when the first
         * item's left edge moves right of the screen edge.
         */
        public boolean reachedEnd;
        public float msPerPixel;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Reporting only on idle means a fling produces one callback, with the position where
            // it came to rest.
            if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                if (progressCallback != null) {
                    progressCallback.invoke(pendingPosition);
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (videoDuration <= 0L) {
                return;
            }
            if (msPerPixel <= 0f) {
                // Computed once and cached: milliseconds per pixel, the full duration spread over
                // one screen width. For example, 60000 ms on a
                // 1080 px screen is about 55.6 ms per pixel.
                msPerPixel = (1.0f * videoDuration) / displayMetrics.widthPixels;
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            View firstView = layoutManager.findViewByPosition(firstVisibleItem);
            View lastView = layoutManager.findViewByPosition(lastVisibleItem);
            if (firstView == null || lastView == null) {
                return;
            }

            int firstLeft = firstView.getLeft();
            int supposePosition = displayMetrics.widthPixels / 2;
            // The int pixel distance is multiplied as a float and truncated; e.g. centre 540,
            // firstLeft -100 and 55.6 ms/px give 640 px, about 35,584 ms.
            long diffTime = (long) ((supposePosition - firstLeft) * msPerPixel);

            // A non-positive left edge means the strip has scrolled past its start, so the end
            // check runs; otherwise diffTime alone is the position.
            if (firstLeft <= 0) {
                if (reachedEnd) {
                    return;
                }
                int lastLeft = lastView.getLeft();
                long lastDiffTime = (long) ((lastLeft - supposePosition) * msPerPixel);
                // Example: duration 60,000 and diffTime + lastDiffTime = 59,700 leave 300 < 500,
                // so reachedEnd latches and 59,700 is reported; outside this window
                // pendingPosition is left unchanged.
                if (videoDuration - (diffTime + lastDiffTime) < 500) {
                    reachedEnd = true;
                    pendingPosition = diffTime + lastDiffTime;
                }
            } else {
                reachedEnd = false;
                pendingPosition = diffTime;
            }
        }
    }

    public class ExtractThread extends Thread {
        public final String videoPath;
        public final int thumbCount;
        public final FrameExtractor extractor;
        public volatile boolean cancelled;

        public ExtractThread(int thumbW, int thumbH, String videoPath, int thumbCount) {
            this.videoPath = videoPath;
            this.thumbCount = thumbCount;
            this.extractor = new FrameExtractor(thumbW, thumbH);
        }

        /**
         * Sets the flag read by run before work starts, and the extractor's flag checked between
         * mp4 frames.
         */
        public void cancel() {
            cancelled = true;
            extractor.cancel();
        }

        @Override
        public void run() {
            super.run();
            // A cancel that arrives before the thread is scheduled skips all work.
            if (cancelled) {
                return;
            }
            // Publishes the duration that ScrollListener waits for before computing positions.
            videoDuration = VideoUtils.getVideoDuration(videoPath);
            String currentSuffix = FileUtils.getFileSuffix(videoPath);
            // Only the mp4 suffix, in any case, uses the retriever path; every other file goes to
            // FrameGenerator.
            if (currentSuffix.equalsIgnoreCase("mp4")) {
                extractor.extractMp4Frames(videoPath, 0L, videoDuration, thumbCount);
            } else {
                extractor.extractNonMp4(videoPath, videoDuration, thumbCount);
            }
        }
    }

    public class FrameExtractor {
        public final int thumbHeight;
        public final int thumbWidth;
        public final FrameGenerator imageGenerator;
        public final String tempCacheDir;
        public volatile boolean cancelled;

        public FrameExtractor(int thumbW, int thumbH) {
            this.thumbWidth = thumbW;
            this.thumbHeight = thumbH;
            // All thumbnails are written under this shared temp directory.
            tempCacheDir = StorageMgr.TEMP_CACHE_FILE_VIDEO_PATH;
            imageGenerator = FrameGenerator.getInstance();
        }

        public void extractNonMp4(String videoPath, long videoDuration, int thumbCount) {
            // The interval between frames in seconds, e.g. 60,000 ms over 7 frames gives about
            // 8.57 s.
            float vtime = videoDuration * 1.0f / thumbCount / 1000;
            imageGenerator.generateFrames(vtime, thumbCount, videoPath, tempCacheDir, new FrameListener() {
                @Override
                public void onFrame(String videoPath, int vtime, Object data) {
                    // The listener's data is cast to a String path, the same form extractFrame
                    // produces for mp4.
                    postFrame((String) data, vtime);
                }
            });
        }

        public void extractMp4Frames(String videoPath, long startMs, long endMs, int thumbCount) {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                int lastIndex = thumbCount - 1;
                // Dividing by thumbCount - 1 puts the first frame at startMs and the last at
                // endMs; e.g. 60,000 ms over 7 frames steps 10,000 ms: 0, 10,000 … 60,000.
                long stepMs = (endMs - startMs) / lastIndex;
                for (int i = 0; i < thumbCount; i++) {
                    // Checked once per frame, so a cancel stops extraction between frames, not
                    // during a decode.
                    if (cancelled) {
                        Logger.w("VideoThumbSeekBar", "-------ok-stop-stop-->>>>>>>>>");
                        retriever.release();
                        break;
                    }
                    long tempTime = startMs + stepMs * i;
                    // The last frame is taken 800 ms before endMs when frames are more than 1 s
                    // apart, e.g. 59,200 instead of 60,000; otherwise it is taken exactly at
                    // endMs.
                    if (i == lastIndex) {
                        if (stepMs > 1000) {
                            tempTime = endMs - 800L;
                            String path = extractFrame(retriever, tempTime);
                            postFrame(path, tempTime);
                        } else {
                            String path = extractFrame(retriever, endMs);
                            postFrame(path, endMs);
                        }
                    } else {
                        String path = extractFrame(retriever, tempTime);
                        postFrame(path, tempTime);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the retriever on both the normal and the exception path.
                IoUtils.closeQuietly(retriever);
            }
        }

        public final String extractFrame(MediaMetadataRetriever retriever, long frameTime) {
            // getFrameAtTime takes microseconds; OPTION_CLOSEST_SYNC returns the nearest sync
            // frame, so the picture may come from near, not exactly at, the requested time.
            long frameTimeUs = frameTime * 1000;
            try {
                Bitmap srcBitmap = retriever.getFrameAtTime(frameTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (srcBitmap != null) {
                    String thumbCache = null;
                    Bitmap thumbBitmap = scaleBitmap(srcBitmap);
                    if (FileUtils.ensureDirExists(tempCacheDir)) {
                        // The current time plus the frame time in the name keeps repeated
                        // extractions of the same moment from sharing a file.
                        thumbCache = tempCacheDir + System.currentTimeMillis() + "_" + frameTime + ".jpeg";
                        BitmapSaver.saveBitmap(thumbBitmap, thumbCache);
                    }
                    // The thumbnail is recycled once saved; only the file path reaches the
                    // adapter.
                    if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
                        thumbBitmap.recycle();
                    }
                    // Stays null if the directory could not be ensured; that null is still posted,
                    // and onBindViewHolder then leaves the image view unchanged.
                    return thumbCache;
                }
            } catch (Exception e) {
                Logger.logException("VideoThumbSeekBar", e);
            }
            return null;
        }

        public final Bitmap scaleBitmap(Bitmap src) {
            if (src == null) {
                return null;
            }
            int width = src.getWidth();
            int height = src.getHeight();
            // Each axis is scaled on its own, so aspect ratio is not kept; 1920×1080 into 120×120
            // px scales by 0.0625 and about 0.111.
            float ratioW = thumbWidth * 1.0f / width;
            float ratioH = thumbHeight * 1.0f / height;
            Matrix matrix = new Matrix();
            matrix.postScale(ratioW, ratioH);
            Bitmap newBitmap = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
            // The source is recycled here, so callers must not use it after this returns.
            if (!src.isRecycled()) {
                src.recycle();
            }
            return newBitmap;
        }

        public final void postFrame(String path, long millis) {
            ThumbItem thumbItem = new ThumbItem(path);
            // Each frame replaces pendingCallback, then is queued on the view's UI thread, where
            // the adapter is touched.
            pendingCallback = () -> {
                if (adapter != null) {
                    adapter.addItem(thumbItem);
                }
            };
            post(pendingCallback);
        }

        public void cancel() {
            cancelled = true;
        }
    }

    public static class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder> {
        public final List<ThumbItem> items;
        public final int itemWidth;
        public final int itemHeight;

        public ThumbAdapter(int itemWidth, int itemHeight) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            items = new ArrayList<>();
        }

        /**
         * Append-only, so thumbnails appear in the order their frames were posted.
         */
        public void addItem(ThumbItem item) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {
            ThumbItem item = items.get(position);
            // An in-memory bitmap wins; otherwise Glide loads the saved file by path.
            if (item.bitmap != null) {
                holder.thumbImage.setImageBitmap(item.bitmap);
            } else if (item.path != null) {
                Glide.with(holder.thumbImage.getContext())
                    .load(item.path)
                    .into(holder.thumbImage);
            }
        }

        @NonNull
        @Override
        public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_thumb_list_item, parent, false);
            return new ThumbViewHolder(itemView, itemWidth, itemHeight);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class ThumbViewHolder extends RecyclerView.ViewHolder {
            public final ImageView thumbImage;

            public ThumbViewHolder(@NonNull View itemView, int itemWidth, int itemHeight) {
                super(itemView);
                thumbImage = itemView.findViewById(R.id.iv_video_thumb_image);
                ViewGroup.LayoutParams imgLayoutParams = thumbImage.getLayoutParams();
                if (imgLayoutParams != null) {
                    // The image is one pixel narrower than the item width.
                    imgLayoutParams.width = itemWidth - 1;
                    imgLayoutParams.height = itemHeight;
                    thumbImage.setLayoutParams(imgLayoutParams);
                }
            }
        }
    }

}
