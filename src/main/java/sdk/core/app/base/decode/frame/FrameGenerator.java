/*
 * Does two media jobs with the platform's media classes. generateFrames uses
 * MediaMetadataRetriever to grab the key frame nearest each of several evenly spaced times and
 * saves each one as a JPEG. convertToMp4 copies the audio and video tracks of a container into an
 * MP4 sample by sample through MediaExtractor and MediaMuxer, without decoding, and can keep only
 * a time window. Both run on the calling thread and release their media objects in finally.
 */
package sdk.core.app.base.decode.frame;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import app.common.util.IoUtils;
import app.core.util.Logger;
import app.util.BitmapSaver;
import app.util.FileUtils;

import java.nio.ByteBuffer;

/**
 * Frame grabbing and container conversion for the video formats the camera records
 * (ts/avi/mov as well as mp4), on top of the platform's media framework.
 */
public class FrameGenerator {
    private static final String TAG = "FrameGenerator";
    /**
     * Single shared instance; generateFrames uses no fields, so nothing carries over between
     * calls.
     */
    private static final FrameGenerator INSTANCE = new FrameGenerator();

    public static FrameGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * Writes count frames, one every intervalSec seconds from the start, as JPEG files into outDir
     * and reports each to the listener. Runs on the calling thread.
     */
    public void generateFrames(float intervalSec, int count, String videoPath, String outDir, FrameListener listener) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            FileUtils.ensureDirExists(outDir);
            for (int i = 0; i < count; i++) {
                // Frame i sits at i * intervalSec seconds, e.g. i = 3 with an interval of 0.5
                // gives 1500 ms.
                long timeMs = (long) (i * intervalSec * 1000);
                // getFrameAtTime takes microseconds, hence the extra factor of 1000;
                // OPTION_CLOSEST_SYNC returns the nearest key frame, so a frame may come from near
                // the asked time rather than exactly at it.
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    // An unreadable frame is skipped, so fewer than count frames may be reported.
                    continue;
                }
                // outDir is joined without a separator, so it must end with one; the current time
                // keeps names apart between runs.
                String path = outDir + System.currentTimeMillis() + "_" + timeMs + ".jpeg";
                if (BitmapSaver.save(frame, path) && listener != null) {
                    // Only frames that were saved are reported, with the time in ms cast to int.
                    listener.onFrame(videoPath, (int) timeMs, path);
                }
                frame.recycle();
            }
        } catch (Exception e) {
            // Any failure ends the loop; frames already saved stay on disk.
            Logger.e(TAG, e);
        } finally {
            IoUtils.closeQuietly(retriever);
        }
    }

    /**
     * Rewrites src into an MP4 container without re-encoding. Returns 0 on success, -1 on failure.
     */
    public static int convertToMp4(String src, String dst) {
        // Long.MAX_VALUE as the end time keeps every sample.
        return convertToMp4(src, dst, 0, Long.MAX_VALUE);
    }

    /**
     * Same as convertToMp4(src, dst), keeping only the samples from startUs up to endUs.
     */
    public static int convertToMp4(String src, String dst, long startUs, long endUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] outTracks = new int[trackCount];
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // -1 marks tracks that are neither video nor audio; their samples are skipped
                // below.
                outTracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    // Formats are copied unchanged, so a codec the MP4 muxer rejects ends the
                    // conversion with -1.
                    outTracks[i] = muxer.addTrack(format);
                }
            }
            // Every addTrack must come before start.
            muxer.start();
            // Seeks to the key frame at or before startUs, so output can begin a little before the
            // requested start.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                // A negative size means no samples remain; the first sample after endUs also ends
                // the copy.
                if (info.size < 0 || extractor.getSampleTime() > endUs) {
                    break;
                }
                int track = outTracks[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    info.offset = 0;
                    // Times are shifted so the output starts at 0; samples before startUs, from
                    // the earlier key frame, are clamped to 0.
                    info.presentationTimeUs = Math.max(0, extractor.getSampleTime() - startUs);
                    // The extractor's sync flag becomes the muxer's key-frame flag.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(track, buffer, info);
                }
                extractor.advance();
            }
            // stop writes out the finished MP4.
            muxer.stop();
            return 0;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return -1;
        } finally {
            // Released on every path; a failing muxer release is only logged.
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        }
    }
}
