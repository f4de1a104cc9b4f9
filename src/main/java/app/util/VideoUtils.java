/*
 * Video helpers: a millisecond duration probe with fallbacks, a quiet MediaExtractor release and a
 * 4:3 check. getVideoDuration tries MediaExtractor for paths not ending in ts, then
 * DurationReader, then VideoLib. It moves to the next source whenever the value is missing or
 * above TimeUtils.HOUR.
 */
package app.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.dalterex.libs.video.VideoLib;

import app.core.util.Logger;
import app.core.common.media.DurationReader;

import java.io.File;

public class VideoUtils {
    public static final int QUALITY_DEFUALT = 0;
    public static final int QUALITY_LOW = 1;
    public static final int QUALITY_MID = 2;
    public static final int QUALITY_HD = 3;
    public static final int QUALITY_UHD = 4;
    public static final int QUALITY_1296P = 5;
    public static final int QUALITY_1600P = 6;

    public static long getVideoDuration(String videoPath) {
        if (StringUtils.isEmpty(videoPath)) {
            return -1;
        }
        File file = new File(videoPath);
        if (!file.exists()) {
            return -1;
        }
        // Starts at -1 so that any track duration replaces it; a probe that fails leaves it there
        // and triggers the fallbacks.
        long duration = -1L;
        if (!videoPath.toLowerCase().endsWith("ts")) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(videoPath);
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat mf = extractor.getTrackFormat(i);
                    // KEY_DURATION is in microseconds, so dividing by 1000 gives milliseconds. A
                    // track without it throws, which ends the scan with the longest value found so
                    // far.
                    long tmp = mf.getLong(MediaFormat.KEY_DURATION) / 1000;
                    if (tmp > duration) {
                        duration = tmp;
                    }
                }
            } catch (Exception e) {
            } finally {
                releaseExtractor(extractor);
            }
            // Durations missing or longer than an hour are treated as unreliable
            if (duration <= 0 || duration > TimeUtils.HOUR) {
                DurationReader reader = new DurationReader();
                duration = reader.readDuration(videoPath);
            }
        }

        if (duration <= 0 || duration > TimeUtils.HOUR) {
            // Paths ending in ts reach only this source. VideoLib's seconds are scaled to
            // milliseconds and returned without a range check.
            duration = VideoLib.getInstance().getVideoDuration(videoPath) * 1000;
        }

        return duration;
    }

    public static void releaseExtractor(MediaExtractor extractor) {
        if (extractor == null) {
            return;
        }
        try {
            extractor.release();
        } catch (Throwable e) {
            Logger.error("VideoUtils", e);
        }
    }

    public static boolean isFourThree(int width, int high) {
        if (width == 0 || high == 0) {
            return false;
        }
        // Compares cross products instead of dividing: 640 by 480 gives 1920 == 1920.
        return width * 3 == high * 4;
    }
}
