// Stand-in for the native FFmpeg wrapper (com.dalterex.libs.video). It decodes nothing: codec,
// duration and convertibility are read from the container through the platform's
// MediaExtractor / MediaMetadataRetriever. Codec ids are FFmpeg's.
package com.dalterex.libs.video;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class VideoLib {
    public static int AV_CODEC_ID_UNKNOW = 0;
    public static int AV_CODEC_ID_MJPEG = 7;
    public static int AV_CODEC_ID_H264 = 27;
    public static int AV_CODEC_ID_HEVC = 173;

    private static final VideoLib INSTANCE = new VideoLib();

    public static VideoLib getInstance() {
        return INSTANCE;
    }

    /**
     * Codec id of the first video track, or a value <= 0 when none can be read.
     */
    public int getVideoCodecId(String url) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (url.startsWith("http")) {
                extractor.setDataSource(url, new HashMap<>());
            } else {
                extractor.setDataSource(url);
            }
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("video/")) {
                    continue;
                }
                if (mime.contains("mjpeg") || mime.contains("mjpg")) return AV_CODEC_ID_MJPEG;
                if (mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) return AV_CODEC_ID_H264;
                if (mime.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) return AV_CODEC_ID_HEVC;
                return -1;
            }
        } catch (Exception ignored) {
        } finally {
            extractor.release();
        }
        return -1;
    }

    /**
     * Duration in whole seconds, 0 when unknown.
     */
    public long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms) / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * True when the downloaded file holds H.264/HEVC video, which an MP4 container can take.
     */
    public boolean isSupportConvertCodeCWhenDown(String filename) {
        int codec = getVideoCodecId(filename);
        return codec == AV_CODEC_ID_H264 || codec == AV_CODEC_ID_HEVC;
    }
}
