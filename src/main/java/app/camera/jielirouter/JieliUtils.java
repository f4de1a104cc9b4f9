/*
 * Static helpers for a networked camera device. They make local thumbnails for remote media, read
 * typed values from string maps, build a CameraConfig, choose the playback format and sample rate
 * from the device's quality params, and parse the device-description JSON into a DevDescInfo.
 * Thumbnails take one of three paths: photos are downloaded and downscaled; videos are requested
 * by a command and then polled for on disk, with an HTTP frame grab as fallback; or frames are
 * streamed through VideoThumbnail and saved, some of them decoded first. The video command path
 * sets DeviceManager's coverPending flag and waits on it. getThumbnailPath decides where each
 * streamed thumbnail lands.
 */
package app.camera.jielirouter;

import android.graphics.Bitmap;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;

import calverel.app.core.base.modules.camera.control.command.config.CmdEntry;
import app.camera.jielirouter.protocol.CameraConfig;
import app.camera.jielirouter.protocol.CommandBuilder;
import app.camera.jielirouter.protocol.DevDescInfo;
import app.core.decoder.FrameDecoder;
import app.core.util.BufferReader;
import app.util.FileUtils;
import app.common.util.IoUtils;
import app.core.util.Logger;
import app.core.util.ThreadUtils;
import app.util.BitmapSaver;
import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and a log tag, and keeps no instance state of its own.
 */
public class JieliUtils {

    public final static String TAG = "JieliUtils";

    /**
     * Returns true only when a small thumbnail has been written, or already exists, for
     * remoteFile. mediaType 1 takes the download-and-scale path, and any other mediaType goes
     * through the device command with a frame-grab fallback. Only the first path catches
     * exceptions, which it logs before returning false.
     */
    public static boolean createThumbnail(Device mDev, RemoteFile remoteFile) {
        String url = "http://" + mDev.ipAddrStr + ":8080" + remoteFile.remoteUrl;
        if (remoteFile.mediaType == 1) {
            //先下载缩略图到本地，再缩放保存
            if (remoteFile.isThumbnailExists()) {
                // Returning early here skips any network work when the small thumbnail is already
                // on disk.
                return true;
            }
            boolean bResult = false;
            try {
                File locThumbFile = new File(remoteFile.getBigThumbnailLocalPath());
                // A big local copy that is already present is reused, so repeat calls only rescale
                // it.
                if (!locThumbFile.exists()) {
                    // Fetches the file at remoteUrl into the big-thumbnail path. The next
                    // existence check, not a return value, decides whether this worked.
                    mDev.getTransportLayer(Device.FILE_TP).downloadFile(remoteFile.remoteUrl, locThumbFile, null, false);
                }
                if (locThumbFile.exists()) {
                    // Checked again after the download, so a small thumbnail that appeared
                    // meanwhile is kept instead of being overwritten.
                    if (remoteFile.isThumbnailExists()) {
                        return true;
                    }
                    // Decodes a downsampled bitmap bounded by THUMB_WIDTH and THUMB_HEIGHT. A null
                    // result leaves bResult false.
                    Bitmap smallBmp =
                            BitmapSaver.decodeSampled(locThumbFile.getAbsolutePath(), VBaseFile.THUMB_WIDTH, VBaseFile.THUMB_HEIGHT);
                    if (smallBmp != null) {
                        bResult = BitmapSaver.save(smallBmp, remoteFile.getThumbnailLocalPath());
                    }
                }
            } catch (Exception e) {
                // Only the message is logged, and the method then returns false.
                Logger.error(TAG, e.getMessage());
            }
            return bResult;
        } else {
            boolean bResult = false;

            ArrayMap<String, String> params = new ArrayMap<>();
            // Drops the first character of remoteUrl, so "/DCIM/a.mp4" is sent as path_0
            // "DCIM/a.mp4". An empty remoteUrl throws here.
            String fileName = remoteFile.remoteUrl.substring(1);
            params.put("path_0", fileName);
            // The flag is raised before the command is sent, so a quick answer that clears it is
            // not undone. The wait loop below treats it as pending until the answer resets it.
            DeviceManager.getInstance().coverPending = true;
            DeviceManager.getInstance().sendCommand(CommandBuilder.build("MULTI_COVER_FIGURE", params));
            // Despite its name, this is the expected thumbnail file that the wait loop watches
            // for.
            File text = new File(remoteFile.getThumbnailLocalPath());
            // i counts elapsed milliseconds in 200 ms steps, which allows at most 15 sleeps. The
            // loop stops early only once the file exists and coverPending is false.
            int i = 0;
            // 等待设备回传缩略图，最多约 3 秒
            while (  i < 3000 && (!text.exists() || DeviceManager.getInstance().coverPending )) {

                ThreadUtils.sleep(200);
                i += 200;
            }

            // Success means the loop ended before reaching 3000. If the file appears at 1400 ms, i
            // is 1400 and the result is true. If the wait is still pending after the sleep at 2800
            // ms, i becomes 3000 and the result is false, even when the file arrived during that
            // last sleep.
            bResult = i < 3000;

            if (!bResult) {
                Logger.error(TAG, "jieli api thumb failed :" + remoteFile.remoteUrl);
            }

            if (!bResult) {
                // Falls back to grabbing a frame from the HTTP URL built above, passing 3
                // unchanged.
                Bitmap smallBmp = BitmapSaver.fetchFrame(url, 3);
                if (smallBmp != null) {
                    // Writes to the same path the command would have filled, so a late file from
                    // the device may replace this one or be replaced by it.
                    bResult = BitmapSaver.save(smallBmp, remoteFile.getThumbnailLocalPath());
                }
            }
            return bResult;
        }
    }


    /**
     * JL 视频流缩略图获取
     * @param remoteFile
     */
    public static void requestVideoThumbnail(RemoteFile remoteFile) {
        // Only registers listeners and returns. Thumbnails arrive asynchronously, and each saved
        // one is announced by posting AlbumEBusMsg with code 197635 and remoteFile on the default
        // EventBus.
        VideoThumbnail videoThumbnail = DeviceManager.getInstance().getVideoThumbnail();
        FrameDecoder decoder = FrameDecoder.getInstance();
        // The stream is created with 2226 and the device address only when it is not already
        // receiving, so repeat calls reuse a running stream.
        if (!videoThumbnail.isReceiving()) {
            videoThumbnail.create(2226, DeviceManager.getInstance().device.getAddress());
        }
        // The output size is set after prepare, and decoded frames use 320 by 180.
        decoder.prepare();  // 初始化解码器资源
        decoder.outWidth = 320;
        decoder.outHeight = 180;

        // 接收缩略图帧数据
        videoThumbnail.setOnFrameListener((bytes, mediaInfo) -> {
            if (null != bytes && null != mediaInfo) {
                // The path reported for the frame only affects the thumbnail name when remoteFile
                // is null (see getThumbnailPath).
                String videoPath = mediaInfo.getPath();
                // The frame type is read from the raw bytes and compared with the two constants
                // below to choose between saving directly and decoding.
                int frameType = BufferReader.getFrameType(bytes);
                Logger.debug(TAG, "onFrameReceivedListener: mediaInfo =[" + mediaInfo.toString() + "],frameType:" + frameType);
                // 这两种帧类型需先解码，其余帧数据直接保存
                if (frameType != 41377 && frameType != 49858) {
                    // The raw bytes are written as the thumbnail file. The event is posted only
                    // when that file exists afterwards.
                    File file = saveFrameThumbnail(remoteFile, bytes, videoPath);
                    if (file != null) {
                        EventBus.getDefault().post(new AlbumEBusMsg(197635, remoteFile));
                    }
                } else {
                   
                    int width = mediaInfo.getWidth();
                    int height = mediaInfo.getHeight();
                    // Decoding happens only when mediaInfo reports a positive size. Otherwise the
                    // sizes are logged and nothing is saved.
                    if (width > 0 && height > 0) {
                        Bitmap decodeResult = decoder.decode(bytes);
                        if (null != decodeResult) {
                   
                            // Uses the same path rule as the raw-bytes branch, so both kinds of
                            // frame land in one file per remote file.
                            boolean isSave = BitmapSaver.save(decodeResult, getThumbnailPath(remoteFile, videoPath));
                            if (isSave) {
                                EventBus.getDefault().post(new AlbumEBusMsg(197635, remoteFile));
                            }
                        } else {
                            Logger.error(TAG, "Error:decode failed.");
                        }
                    } else {
                        Logger.error(TAG, "Error:width&height=" + width + " + " + height);
                    }
                    // The decoder is released after every frame of the decoded types, whether or
                    // not saving worked. The completion listener below releases it too.
                    if (null != decoder) {
                        decoder.release();
                    }
                }
            } else {
                Logger.error(TAG, "onFrame: object is null");
            }

        });

        // Runs when the stream reports that all thumbnail data has arrived.
        videoThumbnail.setOnCompletedListener(() -> {
            Logger.debug(TAG, "-MULTI_VIDEO_COVER- thumb stream data all completed.");
            if (null != decoder) {
                decoder.release();
            }
        });
    }
    // 获取新命令
    public static String getCompatibleTopic(Map<String, CmdEntry> cmdMap,  String topic) {
        // Looks the topic up in cmdMap and returns the entry's topic. With the map {"A" to an
        // entry whose topic is "B"}, the topic "A" gives "B" and "C" gives null, not "C".
        CmdEntry cmdEntry = cmdMap.get(topic);
        if (null != cmdEntry) {
            Logger.info(TAG, "capatible topic:" + topic + " -> " + cmdEntry.topic);
            return cmdEntry.topic;
        }
        return null;
    }
    /**
     * A missing key or a non-integer value gives 0.
     */
    public static int getIntValue(ArrayMap<String, String> map, String key) {
        return getIntValueOrDefault(map, key, 0);
    }

    /**
     * A missing key or a non-integer value gives defValue. "12" gives 12, while "12.5" and " 7"
     * give the default because Integer.valueOf does not trim or accept decimals.
     */
    public static int getIntValueOrDefault(ArrayMap<String, String> map, String key, int defValue) {
        String val = map.get(key);
        int ret = defValue;
        if (null != val) {
            try {
                // Values out of int range also throw and keep the default, so "2147483648" gives
                // defValue.
                ret = Integer.valueOf(val);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * A missing or empty value gives "".
     */
    public static String getStringValue(ArrayMap<String, String> map, String key) {
        return getStringValueOrDefault(map, key, "");
    }

    public static String getStringValueOrDefault(ArrayMap<String, String> map, String key, String defVal) {
        String val = map.get(key);
        // An empty string counts as missing too, so a key mapped to "" returns defVal just as an
        // absent key does.
        if (StringUtils.isEmpty(val)) {
            val = defVal;
        }
        return val;
    }

    /**
     * Builds a config from the device params and the description. A null descInfo throws at
     * deviceId.
     */
    public static CameraConfig createCameraConfig(Device mDev, DevDescInfo descInfo) {
        CameraConfig config = new CameraConfig();

        // camNumIndex is copied only when it is 1 or 2. Any other index, such as 0 or 3, gives
        // camNum 0.
        if(mDev.params.camNumIndex == 1){
            config.camNum = 1;
        } else if(mDev.params.camNumIndex == 2){
            config.camNum = 2;
        } else {
            config.camNum = 0;
        }
        config.deviceId = descInfo.getDeviceId();
        config.productId = descInfo.getProductId();

        config.streamCount = 1;//默认1路流
        // getCamCount is used only above 1, so a count of 3 gives 3 while 0 or 1 leaves 1. It is
        // called twice, once for the test and once for the value.
        if (mDev.params.getCamCount(mDev) > 1) {
            config.streamCount = mDev.params.getCamCount(mDev);
        }

        // Every config built here is enabled.
        config.enabled = 1;

        return config;
    }

    /**
     * Maps coreNo to width and height: 0 gives 640x480, 2 gives 1920x1080, and 3 or any other
     * value, including 1, gives 1280x720. Each call returns a new array.
     */
    public static int[] getResolution(int coreNo) {
        int[] ret = new int[]{1280, 720};
        switch (coreNo) {
            case 0:
                ret = new int[]{640, 480};
                break;
            case 2:
                ret = new int[]{1920, 1080};
                break;
            case 3:
                ret = new int[]{1280, 720};
                break;
        }

        return ret;
    }

    public static boolean isType4Device(Device mDev) {
        return mDev.devType == 4;
    }

    /**
     * True for file type "3", or when the path contains "t_" in any case, for example "X_T_1". Null
     * arguments throw.
     */
    public static boolean isSpecialVideo(String path, String type) {
        return type.equals("3") || path.toLowerCase().contains("t_");
    }

    /**
     * Picks the quality params by position: 2 uses rear, 5 uses third, and anything else uses the
     * main params. A rear or third entry that is null falls through to the main one, so position 2
     * with no rear params and a main format of "3" gives 3. Null inputs, missing params or an
     * unparsable format leave 1, and parse or null-field exceptions are caught and logged.
     */
    public static int getPlaybackFormat(Device mDev, RemoteVideo video) {
        int format = 1;
        if (null != video && mDev != null) {
            try {
                if (video.postion == 2 && null != mDev.params.videoRearGraphicQC) {
                    format = Integer.valueOf(mDev.params.videoRearGraphicQC.format);
                } else if (video.postion == 5 && null != mDev.params.videoThirdGraphicQC) {
                    format = Integer.valueOf(mDev.params.videoThirdGraphicQC.format);
                } else {
                    if(mDev.params.videoGraphicQC != null){
                        format = Integer.valueOf(mDev.params.videoGraphicQC.format);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "format is error:" + e.getMessage());
            }
        }
        Logger.debug(TAG, "get playback file format:" + format);
        return format;
    }

    /**
     * Uses the same position rule as getPlaybackFormat but reads audioSample. The default is 8000,
     * so "16000" gives 16000 while "16k" fails to parse, is logged, and leaves 8000.
     */
    public static int getPlaybackSampleRate(Device mDev, RemoteVideo video) {
        int sampleRate = 8000;
        if (null != video  && mDev != null) {
            try {
                if (video.postion == 2 && null != mDev.params.videoRearGraphicQC) {
                    sampleRate = Integer.valueOf( mDev.params.videoRearGraphicQC.audioSample);
                } else if (video.postion == 5 && null != mDev.params.videoThirdGraphicQC) {
                    sampleRate = Integer.valueOf( mDev.params.videoThirdGraphicQC.audioSample);
                } else {
                    // This unbraced if guards only the assignment on the next line.
                    if(null != mDev.params.videoGraphicQC)
                    sampleRate = Integer.valueOf( mDev.params.videoGraphicQC.audioSample);
                }
            } catch (Exception e) {
                Logger.error(TAG, "sampleRate is error:" + e.getMessage());
            }
        }
        Logger.debug(TAG, "get playback file sampleRate:" + sampleRate);
        return sampleRate;
    }

    /**
     * With a remoteFile, its own local thumbnail path is returned without the storage prefix.
     * Otherwise the name gets "1_" when videoPath contains "front" in any case, or "2_" when it
     * does not. A FRONT path whose base name is V001 becomes DEV_IMG_THUMB_PATH +
     * "1_V001_thumb.jpg". If both arguments are null, the call throws.
     */
    public static String getThumbnailPath(RemoteFile remoteFile, String videoPath) {
        String thumbFileName = null;
        if (null != remoteFile) {
            return remoteFile.getThumbnailLocalPath();
        } else {
            thumbFileName = FileUtils.getBaseName(videoPath);
            String ext = "";
            if(videoPath.toLowerCase().contains("front")){
                ext = "1_";
            } else {
                ext = "2_";
            }
            thumbFileName = ext + thumbFileName + "_thumb.jpg";
        }
        return StorageMgr.DEV_IMG_THUMB_PATH + thumbFileName;
    }

    /**
     * Writes the bytes, then returns the File only if it exists afterwards, and null otherwise.
     * The result of saveBytes is not read, so a file left from before also counts as found.
     */
    public static File saveFrameThumbnail(RemoteFile remoteFile, byte[] bytes, String videoPath) {
        String thumbFileName = getThumbnailPath(remoteFile, videoPath);
        BitmapSaver.saveBytes(bytes, thumbFileName);
        File file = new File(thumbFileName);
        if (file.exists()) {
            return file;
        }
        return null;
    }


    /**
     * Returns descInfo unchanged and does not read mDev.
     */
    public static DevDescInfo checkDeviceDesc(Device mDev, DevDescInfo descInfo) {
        return descInfo;
    }


    /**
     * Returns null for empty text. Otherwise it returns a DevDescInfo holding every field parsed
     * before any JSONException, which is logged, so a malformed later key still yields a partly
     * filled object.
     */
    public static DevDescInfo parseDeviceDesc(String deviceDescTxt) {

        Logger.debug(TAG,"deviceDescTxt=\n"+deviceDescTxt);
        DevDescInfo descInfo = null;
        if (!StringUtils.isEmpty(deviceDescTxt)) {
            descInfo = new DevDescInfo();
            try {
                JSONObject descJson = new JSONObject(deviceDescTxt);
                // String fields are set only when present and non-empty, so an empty value leaves
                // the DevDescInfo default in place.
                if (descJson.has("uuid")) {
                    String val = descJson.getString("uuid");
                    if (StringUtils.isEmpty(val)) {
                    } else {
                        descInfo.setUuid(val);
                    }
                }

                if (descJson.has("product_type")) {
                    String val = descJson.getString("product_type");
                    if (StringUtils.isEmpty(val)) {
                    } else {
                        descInfo.setProductType(val);
                    }
                }

                if (descJson.has("match_app_type")) {
                    String val = descJson.getString("match_app_type");
                    if (StringUtils.isEmpty(val)) {
                    } else {
                        descInfo.setMatchAppType(val);
                    }
                }

                if (descJson.has("firmware_version")) {
                    String val = descJson.getString("firmware_version");
                    if (StringUtils.isEmpty(val)) {
                    } else {
                        descInfo.setFirmwareVersion(val);
                    }
                }

                if (descJson.has("device_type")) {
                    String val = descJson.getString("device_type");
                    if (StringUtils.isEmpty(val)) {
                    } else {
                        descInfo.setDeviceType(val);
                    }
                }

                // Only the exact string "1" enables bumping, and any other present value sets it
                // to false.
                if (descJson.has("support_bumping")) {
                    if ("1".equals(descJson.getString("support_bumping"))) {
                        descInfo.setSupportBumping(true);
                    } else {
                        descInfo.setSupportBumping(false);
                    }
                }

                // rts_type "0" gives 0, and any other present value gives 1.
                if (descJson.has("rts_type")) {
                    if ("0".equals(descJson.getString("rts_type"))) {
                        descInfo.setRtsType(0);
                    } else {
                        descInfo.setRtsType(1);
                    }
                }

                // Only "0" and "1" are applied. Other values leave netType unchanged.
                if (descJson.has("net_type")) {
                    String val = descJson.getString("net_type");
                    if ("0".equals(val)) {
                        descInfo.setNetType(0);
                    } else if ("1".equals(val)) {
                        descInfo.setNetType(1);
                    }
                }

                if (descJson.has("support_projection")) {
                    if ("1".equals(descJson.getString("support_projection"))) {
                        descInfo.setSupportProjection(true);
                    } else {
                        descInfo.setSupportProjection(false);
                    }
                }

                // The value is read as a string and reparsed as a JSON array, and the result keeps
                // its length. Empty elements leave null at their index, so ["a","","b"] becomes
                // {"a", null, "b"}.
                if (descJson.has("forward_support")) {
                    String val = descJson.getString("forward_support");
                    if (StringUtils.isEmpty(val)) {
                    } else {
                        JSONArray parArr = new JSONArray(val);
                        String[] values = new String[parArr.length()];
                        for (int i = 0; i < parArr.length(); i++) {
                            String vstr = parArr.getString(i);
                            if (!StringUtils.isEmpty(vstr)) {
                                values[i] = vstr;
                            }
                        }
                        descInfo.setForwardSupport(values);
                    }
                }

                // The rear, RTSP and record support keys below use the same string-to-array
                // parsing, with null slots for empty elements.
                if (descJson.has("behind_support")) {
                    String val = descJson.getString("behind_support");
                    if (StringUtils.isEmpty(val)) {
                    } else {
                        JSONArray parArr = new JSONArray(val);
                        String[] values = new String[parArr.length()];
                        for (int i = 0; i < parArr.length(); i++) {
                            String vstr = parArr.getString(i);
                            if (!StringUtils.isEmpty(vstr)) {
                                values[i] = vstr;
                            }
                        }
                        descInfo.setBehindSupport(values);
                    }
                }

                if (descJson.has("rtsp_forward_support")) {
                    String val = descJson.getString("rtsp_forward_support");
                    if (StringUtils.isEmpty(val)) {
                    } else {
                        JSONArray parArr = new JSONArray(val);
                        String[] values = new String[parArr.length()];
                        for (int i = 0; i < parArr.length(); i++) {
                            String vstr = parArr.getString(i);
                            if (!StringUtils.isEmpty(vstr)) {
                                values[i] = vstr;
                            }
                        }
                        descInfo.setRtspForwardSupport(values);
                    }
                }

                if (descJson.has("rtsp_behind_support")) {
                    String val = descJson.getString("rtsp_behind_support");
                    if (StringUtils.isEmpty(val)) {
                    } else {
                        JSONArray parArr = new JSONArray(val);
                        String[] values = new String[parArr.length()];
                        for (int i = 0; i < parArr.length(); i++) {
                            String vstr = parArr.getString(i);
                            if (!StringUtils.isEmpty(vstr)) {
                                values[i] = vstr;
                            }
                        }
                        descInfo.setRtspBehindSupport(values);
                    }
                }

                if (descJson.has("forward_record_support")) {
                    String val = descJson.getString("forward_record_support");
                    if (StringUtils.isEmpty(val)) {
                    } else {
                        JSONArray parArr = new JSONArray(val);
                        String[] values = new String[parArr.length()];
                        for (int i = 0; i < parArr.length(); i++) {
                            String vstr = parArr.getString(i);
                            if (!StringUtils.isEmpty(vstr)) {
                                values[i] = vstr;
                            }
                        }
                        descInfo.setForwardRecordSupport(values);
                    }
                }

                if (descJson.has("behind_record_support")) {
                    String val = descJson.getString("behind_record_support");
                    if (StringUtils.isEmpty(val)) {
                    } else {
                        JSONArray parArr = new JSONArray(val);
                        String[] values = new String[parArr.length()];
                        for (int i = 0; i < parArr.length(); i++) {
                            String vstr = parArr.getString(i);
                            if (!StringUtils.isEmpty(vstr)) {
                                values[i] = vstr;
                            }
                        }
                        descInfo.setBehindRecordSupport(values);
                    }
                }

                // app_list is parsed as a nested object, and only match_android_ver is read.
                // Unlike the arrays above, empty entries are dropped, and the version list is set
                // only when at least one entry remains.
                if (descJson.has("app_list")) {
                    String val = descJson.getString("app_list");
                    if (StringUtils.isEmpty(val)) {
                    } else {
                        JSONObject appInfo = new JSONObject(val);
                        if (appInfo.has("match_android_ver")) {
                            String versionsText = appInfo.getString("match_android_ver");
                            if (StringUtils.isEmpty(versionsText)) {
                            } else {
                                JSONArray parArr = new JSONArray(versionsText);
                                List<String> values = new ArrayList<>();
                                for (int i = 0; i < parArr.length(); i++) {
                                    String vstr = parArr.getString(i);
                                    if (!StringUtils.isEmpty(vstr)) {
                                        values.add(vstr);
                                    }
                                }
                                if (values.size() > 0) {
                                    // 按版本字符串降序排列
                                    Collections.sort(values, (o1, o2) -> {
                                        if (o1.compareTo(o2) > 0) {
                                            return -1;
                                        } else if (o1.compareTo(o2) < 0) {
                                            return 1;
                                        } else {
                                            return 0;
                                        }
                                    });
                                    DevDescInfo.AndroidVerList verList = new DevDescInfo.AndroidVerList();
                                    verList.setVersions(values);
                                    descInfo.setAndroidVerList(verList);
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // Only JSONException is caught here. The partly filled descInfo is still returned
                // below.
                Logger.exception(TAG, e);
            }
        }
        return descInfo;
    }


    /**
     * Returns "" for an empty path, a missing file or a directory. The file is read as UTF-8 and
     * each line gets a trailing "\n", so a file holding "a\nb" with no final newline returns
     * "a\nb\n". A read error is logged, and the lines read so far are returned.
     */
    public static String readTextFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }
        String ret = "";
        InputStreamReader inputReader = null;
        BufferedReader buffReader = null;
        String line = "";
        try {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) { //判断文件是否存在
                inputReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                buffReader = new BufferedReader(inputReader);
                //分行读取
                while ((line = buffReader.readLine()) != null) {
                    ret += line + "\n";
                }
            } else {
                Logger.error(TAG, "Cannot find the specified file");
            }
        } catch (Exception e) {
            Logger.exception(TAG, e);
        } finally {
            // Closing inputReader closes the FileInputStream it wraps. buffReader only buffers
            // that same reader.
            IoUtils.closeQuietly(inputReader);
        }
        return ret;
    }
}
