package sdk.core.app.kit.media.sensor.gyro;

import app.sdk.core.media.AppDirs;
import app.util.FileUtils;

import java.io.File;

/**
 * Local cache of the gyro data files of camera videos, one file per video, named after the
 * video file.
 */
public class GyroFileUtils {

    public static String getGyroDir() {
        return AppDirs.getRootDir() + "gyro/";
    }

    public static String getGyroPath(String videoName) {
        return getGyroDir() + FileUtils.getBaseName(FileUtils.getFileName(videoName)) + ".gyro";
    }

    /** True when the gyro data of the video at remoteUrl is already cached. */
    public static boolean hasCachedGyro(String remoteUrl) {
        return FileUtils.isFileValid(getGyroPath(remoteUrl));
    }

    /**
     * Copies a downloaded gyro file into the cache under the video's name, stamped with the
     * video's creation time (ms).
     */
    public static boolean saveGyroFile(String path, String videoName, long createTime) {
        if (!FileUtils.isFileValid(path) || !FileUtils.ensureDirExists(getGyroDir())) {
            return false;
        }
        String dest = getGyroPath(videoName);
        if (!FileUtils.copyFile(path, dest)) {
            return false;
        }
        if (createTime > 0) {
            new File(dest).setLastModified(createTime);
        }
        return true;
    }
}
