/*
 * Keeps the phone album in a SQLite table keyed by file path and mirrors it in memory as a list of
 * entries, each with a group code. load() fills memory from the table, and add() and deleteFile()
 * change the table and memory together. Each of them ends in rebuild(), which derives the sorted
 * image, collision and picture-in-picture lists and advances fileChangDate. The queries scan the
 * in-memory entries under the same lock, and the derived public lists are swapped in whole instead
 * of being edited in place.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;

import app.core.util.Logger;
import app.util.FileUtils;
import app.util.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone album: the files the app saved (downloads from the camera, snapshots, edits), kept in
 * a small database with their group. Groups (query codes): 1 image, 2 video, 3 collision (locked)
 * video, 4 picture-in-picture (a front video whose rear twin is also here), 5 audio / made clip.
 * The lists are rebuilt on every change and fileChangDate is moved on.
 */
public class LocalResService {
    private static final String TAG = "LocalResService";
    public static final int CODE_IMAGE = 1, CODE_VIDEO = 2, CODE_COLLISION = 3, CODE_PIP = 4, CODE_AUDIO = 5;

    /**
     * Grows on every rebuild, so a value saved earlier that differs from the current one means the
     * lists changed since then.
     */
    public long fileChangDate = System.currentTimeMillis();
    public List<VImage> dbAllImages = new ArrayList<>();
    public List<VVideo> warnVideoFiles = new ArrayList<>();
    public List<VVideo> pipVideoFiles = new ArrayList<>();

    private final SQLiteOpenHelper dbHelper;
    /**
     * Every entry here has a code in groups and the other way round; rebuild and the queries unbox
     * groups.get(f), so an entry without a code would throw.
     */
    private final List<VBaseFile> files = new ArrayList<>();
    /**
     * Keys are the entry objects themselves, because VBaseFile does not override equals or
     * hashCode.
     */
    private final Map<VBaseFile, Integer> groups = new HashMap<>();

    public LocalResService(Context context) {
        // Version 1 with an empty onUpgrade, so the album table is created only on the first open.
        dbHelper = new SQLiteOpenHelper(context, "local_album.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE album (path TEXT PRIMARY KEY, code INTEGER, make_type INTEGER,"
                        + " postion INTEGER, create_time INTEGER, file_size INTEGER, duration INTEGER, thumb TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Loads the album; rows whose file is gone are dropped. Runs on a worker thread. */
    public synchronized void load() {
        files.clear();
        groups.clear();
        List<String> gone = new ArrayList<>();
        // The column order of this SELECT is the order of the indexes read below, and
        // try-with-resources closes the cursor even when a read throws.
        try (Cursor c = dbHelper.getReadableDatabase().rawQuery(
                "SELECT path, code, make_type, postion, create_time, file_size, duration, thumb FROM album", null)) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                // Rows of missing files are collected here and deleted only after the cursor is
                // closed, not while it is still being read.
                if (!new File(path).exists()) {
                    gone.add(path);
                    continue;
                }
                int code = c.getInt(1);
                // Code 1 builds a VImage; any other code (video, collision, audio) builds a VVideo
                // that carries the stored duration.
                VBaseFile f = newFile(code == CODE_IMAGE, path, c.getInt(2), c.getInt(3), c.getLong(4), c.getLong(5), c.getLong(6), c.getString(7));
                files.add(f);
                groups.put(f, code);
            }
        }
        for (String path : gone) {
            dbHelper.getWritableDatabase().delete("album", "path = ?", new String[]{path});
        }
        rebuild();
    }

    private static VBaseFile newFile(boolean image, String path, int makeType, int postion, long createTime, long size, long duration, String thumb) {
        VBaseFile f;
        if (image) {
            f = new VImage();
        } else {
            VVideo v = new VVideo();
            v.duration = duration;
            f = v;
        }
        f.localUrl = path;
        f.makeType = makeType;
        f.postion = postion;
        f.createTime = createTime;
        f.fileSize = size;
        f.thumbnailPath = thumb;
        return f;
    }

    /**
     * New lists are built and then assigned, so a caller still holding an old list never sees it
     * half cleared. It runs only from synchronized methods, and each findTwin call scans all
     * entries, so the cost grows with the square of the album size.
     */
    private void rebuild() {
        List<VImage> images = new ArrayList<>();
        List<VVideo> warn = new ArrayList<>();
        List<VVideo> pip = new ArrayList<>();
        for (VBaseFile f : files) {
            int code = groups.get(f);
            if (code == CODE_IMAGE) {
                images.add((VImage) f);
            } else if (code == CODE_COLLISION) {
                warn.add((VVideo) f);
            } else if (code == CODE_VIDEO && f.postion == 1 && findTwin(f) != null) {
                pip.add((VVideo) f);
            }
        }
        Collections.sort(images);
        Collections.sort(warn);
        Collections.sort(pip);
        dbAllImages = images;
        warnVideoFiles = warn;
        pipVideoFiles = pip;
        // Taking the larger of now and old+1 keeps the value rising even if two rebuilds fall in
        // the same millisecond or the clock goes back: old 1000 with now 1000 gives 1001.
        fileChangDate = Math.max(System.currentTimeMillis(), fileChangDate + 1);
    }

    /** The rear video recorded at the same time as a front video, or null. */
    public synchronized VVideo findTwin(VBaseFile front) {
        for (VBaseFile f : files) {
            // A twin is a rear (postion 2) video in the plain video group with exactly the same
            // createTime as the front file.
            if (f instanceof VVideo && f.postion == 2 && f.createTime == front.createTime && groups.get(f) == CODE_VIDEO) {
                return (VVideo) f;
            }
        }
        return null;
    }

    public List<VImage> getDbAllImages() {
        return dbAllImages;
    }

    /** Newest files of a group whose file exists, at most limit; never null. */
    public synchronized List<? extends VBaseFile> queryResTopSizeExist(int limit, int code) {
        List<VBaseFile> result = new ArrayList<>();
        // The picture-in-picture group is served from the list built by rebuild, without checking
        // the files again.
        if (code == CODE_PIP) {
            result.addAll(pipVideoFiles);
        } else {
            for (VBaseFile f : files) {
                if (groups.get(f) == code && new File(f.localUrl).exists()) {
                    result.add(f);
                }
            }
        }
        Collections.sort(result);
        // The result is sorted newest first and copied out of the subList, so the caller gets its
        // own list. The limit must not be negative, or subList throws; a limit of 0 gives an empty
        // list.
        return new ArrayList<>(result.subList(0, Math.min(limit, result.size())));
    }

    public synchronized long queryResCount(int code) {
        if (code == CODE_PIP) {
            // The picture-in-picture count comes from the prebuilt list, while the other groups
            // count only entries whose file still exists.
            return pipVideoFiles.size();
        }
        long n = 0;
        for (VBaseFile f : files) {
            if (groups.get(f) == code && new File(f.localUrl).exists()) {
                n++;
            }
        }
        return n;
    }

    /** What Glide should load as the file's thumbnail: its thumbnail file, else the file itself. */
    public Object getFileThumbnail(VBaseFile file) {
        String thumb = file.getThumbnailPath();
        if (thumb != null && new File(thumb).exists()) {
            return thumb;
        }
        // Returns a String path or a File, and Glide accepts either as a model to load.
        return new File(file.getLocalUrl());
    }

    /** A file the app wrote itself (snapshot, edited copy): image or video by its name. */
    public VBaseFile newFileSave(String path) {
        File file = new File(path);
        boolean video = FileUtils.isVideo(path);
        // The video length from VideoUtils is divided by 1000 to give the seconds that the
        // duration field holds; images get 0.
        long duration = video ? VideoUtils.getVideoDuration(path) / 1000 : 0;
        // The entry gets no camera position, make type or thumbnail, and its time is the file's
        // last-modified time.
        return add(newFile(!video, path, 0, 0, file.lastModified(), file.length(), duration, null),
                video ? CODE_VIDEO : CODE_IMAGE);
    }

    /** A camera file that was downloaded to its download path. */
    public VBaseFile newFileDownload(RemoteFile remoteFile) {
        return newDownloadVideoTransf(remoteFile, new File(remoteFile.getDownloadDestPath()));
    }

    /** A camera file saved as the given file (e.g. converted to MP4). */
    public VBaseFile newDownloadVideoTransf(RemoteFile remoteFile, File file) {
        // A file counts as a video either by its class or by mediaType 2, so a plain RemoteFile
        // listed as a video is still filed as one.
        boolean video = remoteFile instanceof RemoteVideo || remoteFile.mediaType == 2;
        // The group is chosen from makeType only for videos: 1 gives collision, 10 gives audio,
        // and anything else gives the plain video group. An image is always group 1.
        int code = !video ? CODE_IMAGE : remoteFile.makeType == 1 ? CODE_COLLISION
                : remoteFile.makeType == 10 ? CODE_AUDIO : CODE_VIDEO;
        long duration = remoteFile instanceof RemoteVideo ? ((RemoteVideo) remoteFile).duration : 0;
        // A missing or zero duration from the camera is replaced by measuring the saved file.
        if (video && duration <= 0) {
            duration = VideoUtils.getVideoDuration(file.getAbsolutePath()) / 1000;
        }
        String thumb = remoteFile.isThumbnailExists() ? remoteFile.getThumbnailLocalPath() : null;
        // Keeping the camera's createTime means a front and rear pair downloaded at different
        // moments still share the same time, which findTwin needs to pair them.
        long time = remoteFile.createTime > 0 ? remoteFile.createTime : file.lastModified();
        return add(newFile(!video, file.getAbsolutePath(), remoteFile.makeType, remoteFile.postion, time,
                file.length(), duration, thumb), code);
    }

    private synchronized VBaseFile add(VBaseFile f, int code) {
        ContentValues values = new ContentValues();
        values.put("path", f.localUrl);
        values.put("code", code);
        values.put("make_type", f.makeType);
        values.put("postion", f.postion);
        values.put("create_time", f.createTime);
        values.put("file_size", f.fileSize);
        values.put("duration", f instanceof VVideo ? ((VVideo) f).duration : 0);
        values.put("thumb", f.thumbnailPath);
        // CONFLICT_REPLACE overwrites the row for the same path, so downloading or saving the same
        // file again updates the entry instead of failing.
        dbHelper.getWritableDatabase().insertWithOnConflict("album", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The old in-memory entry with the same path is dropped, so each path has at most one
        // entry in files and groups.
        VBaseFile old = find(f.localUrl);
        if (old != null) {
            files.remove(old);
            groups.remove(old);
        }
        files.add(f);
        groups.put(f, code);
        rebuild();
        Logger.i(TAG, "album file added: " + f.localUrl + ", group " + code);
        return f;
    }

    /** The album entry of a local path, or null. */
    public synchronized VBaseFile find(String path) {
        for (VBaseFile f : files) {
            if (f.localUrl.equals(path)) {
                return f;
            }
        }
        return null;
    }

    /** Deletes the file and its album entry; type is the media type (2 video). */
    public synchronized boolean deleteFile(String path, int type) {
        File file = new File(path);
        // A file that is already gone counts as deleted, so a stale entry is still removed. If the
        // delete fails, the table and lists are left unchanged and false is returned.
        boolean deleted = !file.exists() || file.delete();
        if (deleted) {
            dbHelper.getWritableDatabase().delete("album", "path = ?", new String[]{path});
            VBaseFile f = find(path);
            if (f != null) {
                files.remove(f);
                groups.remove(f);
            }
            rebuild();
        }
        // type only changes the wording of this log line.
        Logger.i(TAG, "delete " + (type == 2 ? "video " : "file ") + path + ": " + deleted);
        return deleted;
    }
}
