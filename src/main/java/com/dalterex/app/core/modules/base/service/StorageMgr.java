package com.dalterex.app.core.modules.base.service;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, each ending with "/" and created by init. They live in the app's own
 * external files folder (internal files folder when there is no external storage), the root that
 * AppDirs.getRootDir() gives too.
 */
public class StorageMgr {
    /** snapshots and downloaded camera files */
    public static String USER_IMG_PATH;
    /** copies handed to other apps (FileProvider) */
    public static String APP_SHARE_PATH;
    public static String TEMP_CACHE_FILE_PATH;
    public static String TEMP_CACHE_FILE_VIDEO_PATH;
    /** thumbnails of the camera's files */
    public static String DEV_IMG_THUMB_PATH;

    public static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        String rootPath = root.getAbsolutePath() + "/";
        USER_IMG_PATH = dir(rootPath + "album/");
        APP_SHARE_PATH = dir(rootPath + "share/");
        TEMP_CACHE_FILE_PATH = dir(rootPath + "cache/");
        TEMP_CACHE_FILE_VIDEO_PATH = dir(TEMP_CACHE_FILE_PATH + "video/");
        DEV_IMG_THUMB_PATH = dir(rootPath + "thumb/");
    }

    /** After the storage permission was granted: the folders are set up again. */
    public static void reInitGlobalPath(Context context) {
        init(context);
    }

    private static String dir(String path) {
        new File(path).mkdirs();
        return path;
    }
}
