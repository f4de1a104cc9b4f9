package com.dalterex.app.core.modules.album.handler;

import com.dalterex.app.core.modules.album.handler.parser.ParserUtils;
import com.dalterex.app.core.modules.album.handler.parser.TsFileGpsParser;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;

import app.core.util.Logger;
import app.download.http.HttpDownloader;
import app.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the GPS data embedded in a video on the camera and writes it as a track text file.
 */
public class GpsDataPhraseHandler {
    private static final String TAG = "GpsDataPhraseHandler";

    /**
     * Downloads the video from the camera's HTTP server into the temp cache, parses its GPS
     * records into outTxtPath and deletes the temp copy.
     */
    public boolean phaserHttpVideoFile(Device device, String httpUrl, String outTxtPath) {
        File tmp = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.getCacheName(httpUrl));
        try {
            if (tmp.exists()) {
                tmp.delete();
            }
            new HttpDownloader().downloadToFile(httpUrl, tmp);
            if (!tmp.exists()) {
                Logger.w(TAG, "video not downloaded:" + httpUrl);
                return false;
            }
            boolean ok = new TsFileGpsParser().phaserLocalFile(tmp.getAbsolutePath(), outTxtPath, 0);
            Logger.i(TAG, "parse gps of " + httpUrl + " -> " + ok);
            return ok;
        } finally {
            tmp.delete();
        }
    }

    /**
     * True when the track file exists and holds at least one valid line.
     */
    public static boolean isGpsTxtValid(String path) {
        File f = new File(path);
        if (!f.exists() || f.length() == 0) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (ParserUtils.isGpsLineValid(line)) {
                    return true;
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, e);
        }
        return false;
    }

    /**
     * Index of the first NUL byte at or after from (exclusive end of a C string), or buf.length.
     */
    public static int findStringEndPos(byte[] buf, int from) {
        for (int i = from; i < buf.length; i++) {
            if (buf[i] == 0) {
                return i;
            }
        }
        return buf.length;
    }

    public static boolean isLineDataValid(int month, int day) {
        return month >= 1 && month <= 12 && day >= 1 && day <= 31;
    }

    /** Altitudes outside -500..10000 m (or not a number) are recording errors. */
    public static boolean isHightInvalid(float altitude) {
        return Float.isNaN(altitude) || altitude < -500f || altitude > 10000f;
    }
}
