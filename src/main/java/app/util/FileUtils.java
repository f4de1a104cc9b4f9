package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.common.util.IoUtils;
import app.core.util.Logger;

public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final String TMP_SUFFIX = ".tmp";
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "mov", "avi", "ts", "mkv", "3gp");
    /** Clips the camera made from its microphone (audio files in the camera's file list). */
    private static final List<String> MADE_EXTENSIONS = Arrays.asList("wav", "mp3", "aac", "amr", "m4a", "pcm");

    /**
     * The last path segment; "" for null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file name without its extension.
     */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static String getFileSuffix(String path) {
        return getExtension(path);
    }

    /**
     * A file name for the URL in the temp cache: the URL without its scheme, with every character
     * other than letters, digits, '.', '-' and '_' replaced by '_', so different paths do not
     * share a name.
     */
    public static String getCacheName(String url) {
        int scheme = url.indexOf("://");
        String rest = scheme >= 0 ? url.substring(scheme + 3) : url;
        return rest.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static boolean isVideo(String path) {
        return VIDEO_EXTENSIONS.contains(getExtension(path).toLowerCase());
    }

    /**
     * An audio clip the camera recorded, listed among its videos.
     */
    public static boolean isMadeVideo(String path) {
        return MADE_EXTENSIONS.contains(getExtension(path).toLowerCase());
    }

    /**
     * The file exists and is not empty.
     */
    public static boolean isFileValid(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Replaces any file at the target.
     */
    public static void rename(String from, String to) {
        File target = new File(to);
        if (target.exists()) {
            target.delete();
        }
        if (!new File(from).renameTo(target)) {
            Logger.w(TAG, "rename failed: " + from + " -> " + to);
        }
    }

    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dstFile = new File(dst);
            ensureDirExists(dstFile.getParent());
            in = new FileInputStream(src);
            out = new FileOutputStream(dstFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static boolean createDirs(String dir) {
        return ensureDirExists(dir);
    }

    public static boolean createDirectory(String dir) {
        return ensureDirExists(dir);
    }

    public static boolean ensureDirExists(String dir) {
        if (dir == null) {
            return false;
        }
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * The final path of a download whose temporary path is that path plus ".tmp".
     */
    public static String toFileDownloadPath(String tmpPath) {
        return tmpPath.endsWith(TMP_SUFFIX) ? tmpPath.substring(0, tmpPath.length() - TMP_SUFFIX.length()) : tmpPath;
    }

    /**
     * The directory a recorded video download is written into (the recorder names the file).
     */
    public static String toVideoDownloadPath(String tmpPath) {
        String parent = new File(toFileDownloadPath(tmpPath)).getParent();
        return parent == null ? "" : parent;
    }

    /**
     * With scoped storage a shared media file needs the user's consent to be deleted: for a file
     * in the media store this starts the system request (result to onActivityResult with
     * requestCode) and returns true. False means the file may be deleted directly. type 1 is an
     * image, any other a video.
     */
    public static boolean checkFilePermission(Activity activity, int requestCode, String path, int type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        Uri collection = type == 1 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = activity.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            Uri uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
            PendingIntent request = MediaStore.createDeleteRequest(activity.getContentResolver(), Collections.singletonList(uri));
            activity.startIntentSenderForResult(request.getIntentSender(), requestCode, null, 0, 0, 0);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }
}
