package app.album.filelist;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.core.util.Logger;
import app.util.FileUtils;
import common.net.message.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the camera's file-list replies into RemoteFiles and stores them in RemoteResService.
 * <p>
 * A reply's data is JSON (a JSONObject, a JSONArray or its text). The file entries are taken from
 * "files", from "info" (entries, or folder objects that hold "files") or from "file_list"; each
 * entry has "name" (path on the camera), "size" (bytes), "createtime" (epoch seconds), optional
 * "duration" (seconds) and optional "lock" (1 = locked).
 * <p>
 * File types: 0 video, 1 photo, 2 event, 3 park, 6 audio.
 */
public class RemoteFileFetcher {
    private static final String TAG = "RemoteFileFetcher";
    /** Position codes of the camera folders 0 front, 1 rear, 2 mid, 3 outside. */
    private static final int[] POSITIONS = {1, 2, 5, 6};

    /** The last saved lists, handed together to RemoteResService.remoteFileListChanged. */
    private static final List<RemoteFile> images = new ArrayList<>();
    private static final List<RemoteVideo> videos = new ArrayList<>();
    private static final List<RemoteVideo> events = new ArrayList<>();
    private static final List<RemoteVideo> audios = new ArrayList<>();

    /**
     * Files of the replies; the index of a reply is its camera folder. Null or failed replies are
     * skipped. Never returns null.
     */
    public static List<RemoteFile> queryFiles(Device device, Response[] replies, int fileType) {
        List<RemoteFile> result = new ArrayList<>();
        for (int i = 0; i < replies.length; i++) {
            Response reply = replies[i];
            if (reply == null || reply.code != 0 || reply.data == null) {
                continue;
            }
            try {
                for (JSONObject entry : entries(reply.data)) {
                    RemoteFile file = toRemoteFile(device, entry, fileType, i);
                    if (file != null) {
                        result.add(file);
                    }
                }
            } catch (JSONException e) {
                Logger.w(TAG, "bad file list reply:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Stores the files of one type in RemoteResService. For videos, files from a park folder go
     * to out (when given), which the caller saves later as type 3.
     */
    public static synchronized void saveFileList(List<RemoteFile> out, List<RemoteFile> files, int fileType, Device device) {
        RemoteResService res = DalterexSDK.getModule(AlbumService.class).remoteResService;
        Logger.i(TAG, "save type " + fileType + ": " + files.size() + " files of " + device.ipAddrStr);
        switch (fileType) {
            case 0:
                // Videos come first in every listing: the other types of the last listing go.
                images.clear();
                events.clear();
                audios.clear();
                videos.clear();
                for (RemoteFile f : files) {
                    if (out != null && f.remoteUrl.toLowerCase(Locale.ROOT).contains("park")) {
                        out.add(f);
                    } else {
                        videos.add((RemoteVideo) f);
                    }
                }
                break;
            case 1:
                images.clear();
                images.addAll(files);
                break;
            case 2:
                copyVideos(files, events);
                break;
            case 3:
                // Park files have no place in a full listing update: their list is set alone.
                List<RemoteFile> parks = new ArrayList<>(files);
                Collections.sort(parks);
                for (RemoteFile f : parks) {
                    res.linkLocalCopy(f);
                }
                res.parkFileList.clear();
                res.parkFileList.addAll(parks);
                return;
            case 6:
                copyVideos(files, audios);
                break;
            default:
                Logger.w(TAG, "unknown file type " + fileType);
                return;
        }
        Collections.sort(images);
        Collections.sort(videos);
        // Event (emergency) videos are the locked ones and also the event list.
        res.remoteFileListChanged(new ArrayList<>(images), new ArrayList<>(videos), new ArrayList<>(events),
                new ArrayList<>(events), new ArrayList<RemoteFile>(), new ArrayList<>(audios));
    }

    private static void copyVideos(List<RemoteFile> files, List<RemoteVideo> into) {
        into.clear();
        for (RemoteFile f : files) {
            into.add((RemoteVideo) f);
        }
        Collections.sort(into);
    }

    private static List<JSONObject> entries(Object data) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        if (data instanceof String) {
            String text = ((String) data).trim();
            data = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
        }
        if (data instanceof JSONObject) {
            JSONObject obj = (JSONObject) data;
            Object inner = obj.has("files") ? obj.get("files") : obj.has("info") ? obj.get("info") : obj.opt("file_list");
            if (inner == null) {
                if (obj.has("name")) {
                    list.add(obj);
                }
                return list;
            }
            return entries(inner);
        }
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                if (item.has("files")) {
                    list.addAll(entries(item.get("files")));
                } else if (item.has("name")) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    private static RemoteFile toRemoteFile(Device device, JSONObject entry, int fileType, int folder) {
        String path = entry.optString("name");
        if (path.isEmpty()) {
            return null;
        }
        RemoteFile file;
        if (fileType == 1) {
            file = new RemoteImage();
            file.mediaType = 1;
        } else {
            RemoteVideo video = new RemoteVideo();
            video.duration = entry.optLong("duration", 0);
            file = video;
            file.mediaType = 2;
        }
        file.remoteUrl = path;
        file.remoteOrginUrl = path;
        file.name = FileUtils.getFileName(path);
        file.fileSize = entry.optLong("size", 0);
        long time = entry.optLong("createtime", 0);
        // Seconds are expected; values too large for seconds are taken as milliseconds.
        file.createTime = time > 100000000000L ? time : time * 1000L;
        file.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(file.createTime);
        if (fileType == 2 || entry.optInt("lock", 0) == 1) {
            file.makeType = 1;
        } else if (fileType == 6) {
            file.makeType = 10;
        }
        if (file instanceof RemoteVideo) {
            RemoteVideo video = (RemoteVideo) file;
            video.startTime = file.createTime / 1000L;
            video.endTime = video.startTime + video.duration;
        }
        if (device.isMultiCam() && folder < POSITIONS.length) {
            file.postion = POSITIONS[folder];
        }
        return file;
    }
}
