/*
 * Routes camera operations for one family of dashcam devices, talking to them through command
 * messages sent via the DeviceManager singleton and through plain HTTP on port 8080. connectDev
 * optionally runs a time-based handshake and then calls initDeviceBaseInfo, which downloads the
 * device description, stores it on DeviceManager for later use by queryPreviewUrl, and installs
 * the command table on both this router and its command sender. handleDeviceRemoteFileList fetches
 * one JSON file list per online camera and sorts the entries into image, video, locked, special
 * and made-video lists for the album service. The download, delete, playback and preview methods
 * then work from the remoteUrl values built there, which always carry a leading "/".
 */
package app.camera.jielirouter;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import app.device.oem.OemUtils;
import app.device.util.DeviceCheck;
import app.device.util.SocUtils;
import calverel.app.core.base.modules.camera.control.command.config.CmdEntry;
import app.playback.download.FileDownloader;
import app.camera.jielirouter.protocol.CameraConfig;
import app.camera.jielirouter.protocol.CommandBuilder;
import app.camera.jielirouter.protocol.DevDescInfo;
import app.camera.jielirouter.protocol.RemoteResponse;

import app.util.FileUtils;
import app.core.util.Logger;
import app.util.StringUtils;
import sdk.common.util.Task;
import sdk.common.util.TaskExecutor;
import app.core.util.ThreadUtils;
import sdk.core.common.net.error.DeviceDownloadException;
import app.download.http.HttpDownloader;
import app.download.listener.DownloadListener;
import sdk.core.common.net.model.PlaybackUrlInfo;
import common.net.message.Response;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most methods return the Response of a single command. Files listed by handleDeviceRemoteFileList
 * are later downloaded, deleted or played through the remaining methods.
 */
public class JieLiDeviceRouter extends AbsDeviceRouter {
    /**
     * Shared, unmodified Response returned by intoPlaybackUi and intoSettingUi when the device's
     * sp is not ADSE or XD, so no command is sent for those devices.
     */
    public Response emptyResult = new Response();
    public JieLiCmdSender cmdSender;
    /**
     * Handles video downloads in downloadVideo and is also told about interrupted downloads in
     * interruptDownload.
     */
    public FileDownloader downloader;
    /**
     * Filled from CmdTable in initDeviceBaseInfo, so it is null until a connection has reached
     * that step.
     */
    public Map<String, CmdEntry> paramMap;

    public JieLiDeviceRouter(Context context) {
        super(context);
        settingRouter = new SettingRouter(context);
        // The cast requires the device manager's sender to be a JieLiCmdSender; any other type
        // throws ClassCastException at construction.
        cmdSender = (JieLiCmdSender) devMgr.cmdSender;
        downloader = new FileDownloader();
    }

    /** 杰理credit握手联通性校验:
     * 手机按策略生成code，发送APP_HANDSHAKE，
     * code策略：取当前时间戳，各位奇数位乘4+偶数位乘24，得至code；
     * 取当前时间戳，各位偶数位乘4+奇数位乘24，得至rsp；
     * 根据APP_HANDSHAKE返回code=rsp时，判断credit连接正常；
     * code不相等，握手失败；
     **/
    public final String[] generateHandshakeCodes() {
        // Index 0 is the code sent to the device and index 1 is the reply expected back, as
        // checked in connectDev.
        String[] rsp = new String[2];
        // Uses the current Unix time in seconds, so both codes change every second and depend only
        // on the phone's clock.
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        int index = 0;
        int oddValue = 0;
        int evenValue = 0;
        while (index < time.length()) {
            String digit = time.substring(index, index + 1);
            int value = Integer.valueOf(digit);
            // Parity is counted from the leftmost digit at index 0. For time "1234", evenValue is
            // 1+3=4 and oddValue is 2+4=6.
            if (index % 2 == 0) {
                evenValue += value;
            } else {
                oddValue += value;
            }
            index++;
        }
        // The weighted sum is appended as text, not added to the time. For "1234" this gives
        // "1234"+(4*24+6*4) = "1234120", and rsp[1] becomes "1234"+(4*4+6*24) = "1234160".
        rsp[0] = time + (evenValue * 24 + oddValue * 4);
        rsp[1] = time + (evenValue * 4 + oddValue * 24);
        Logger.warn("JieLiDeviceRouter", "rsp[0]:"+rsp[0] + ", rsp[1]:"+rsp[1]);
        return rsp;
    }


    @Override
    public int connectDev(Device device, int i, boolean b) {
        // Resets the error code so a failure left from an earlier attempt does not survive a
        // successful connection.
        device.uCode = 0;
        cmdSender.connecting = true;

        Logger.warn("JieLiDeviceRouter", "DalterexSDK.appMode:"+DalterexSDK.appMode.label);
        // The handshake runs only in helloxd mode. In every other mode the device goes straight to
        // initDeviceBaseInfo.
        if(DalterexSDK.appMode == AppMode.helloxd) {
            Logger.warn("JieLiDeviceRouter", "shake handle start.");
            String[] rsp = generateHandshakeCodes();
            ArrayMap<String, String> para = new ArrayMap<>();
            para.put("code", rsp[0]);
            RemoteResponse result = DeviceManager.getInstance().send(CommandBuilder.buildCommand("APP_HANDSHAKE", para));
            if (!result.isSuccess()) {
                device.uCode = 131841;
                Logger.error("JieLiDeviceRouter", "shake hand falied."+device.uCode);
                return -1;
            }
            // The match ignores case, and a missing "code" parameter falls back to "" and
            // therefore fails.
            String ret = JieliUtils.getStringValueOrDefault(result.body.getParams(), "code", "");
            if (StringUtils.isEmpty(ret) || !ret.equalsIgnoreCase(rsp[1])) {
                Logger.warn("JieLiDeviceRouter", "shake handle code is not match.");
                device.uCode = 131841;
                Logger.error("JieLiDeviceRouter", "shake hand falied."+device.uCode);
                return -1;
            }
        }
        // Runs only after the handshake passes, or when it is skipped. Its return value is ignored
        // and connectDev always reports 0 here.
        initDeviceBaseInfo(device);
        return 0;
    }

    @Override
    public Response handleDeviceRemoteFileList(Device device) {
        List<String> paths = new ArrayList<>();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("type", "1");
        // For this one sp/brand/model combination the front and behind list commands are swapped.
        // The first query therefore asks for BEHIND and the second for FORWARD.
        boolean isXDM35B = "FH".equalsIgnoreCase(device.getSp()) && "KY".equalsIgnoreCase(device.getBrand()) && "M35B".equalsIgnoreCase(device.getModel());
        RemoteResponse mediaFiles = DeviceManager.getInstance().send(CommandBuilder.buildCommand(isXDM35B ? "BEHIND_MEDIA_FILES_LIST" : "FORWARD_MEDIA_FILES_LIST", params));
        if(mediaFiles.isSuccess()) {
            String path = (String) mediaFiles.body.getParams().get("path");
            if(!StringUtils.isEmpty(path)) {
                paths.add(path);
            }
        }

        // The second and third lists are requested only when camOnlineOptions marks those cameras
        // online. The first list is always requested.
        if(device.params.camOnlineOptions[1]) {
            mediaFiles = DeviceManager.getInstance().send(CommandBuilder.buildCommand(isXDM35B ? "FORWARD_MEDIA_FILES_LIST" : "BEHIND_MEDIA_FILES_LIST", params));
            if(mediaFiles.isSuccess()) {
                String path = (String) mediaFiles.body.getParams().get("path");
                if(!StringUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }
        }

        if(device.params.camOnlineOptions[2]) {
            mediaFiles = DeviceManager.getInstance().send(CommandBuilder.buildCommand("THIRD_MEDIA_FILES_LIST", params));
            if(mediaFiles.isSuccess()) {
                String path = (String) mediaFiles.body.getParams().get("path");
                if(!StringUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }
        }

        List<RemoteVideo> remoteVideos = new LinkedList<>();
        List<RemoteFile> images = new LinkedList<>();

        List<RemoteVideo> lockVideos = new LinkedList<>();
        List<RemoteVideo> specialVideos = new LinkedList<>();
        List<RemoteFile> emergencyImages = new ArrayList<RemoteFile>();
        List<RemoteVideo> makeVideos = new LinkedList<>();

        if(paths.size() > 0) {
            // cam is the position of the list within paths, not the camera slot. It picks the name
            // prefix (0 is F, 1 is R, otherwise I) and the multi-cam position (1, 2 or 5).
            int cam = 0;
            for(String path : paths) {
                HttpDownloader downloader = new HttpDownloader();
                String url = "http://" + device.ipAddrStr + ":8080/" + path;
                File file = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.getCacheName(url));
                // A stale cached copy is deleted first, so the exists() check after the download
                // only sees a freshly fetched list.
                if (file.exists()) {
                    file.delete();
                }
                try {
                    downloader.downloadToFile(url, file);
                    if (file.exists()) {
                        String content = JieliUtils.readTextFile(file.getAbsolutePath());
                        Logger.warn("JieLiDeviceRouter", file.getAbsolutePath() + "\n" + content);

                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        //{"file_list":[{"y":1,"e":1582231596,"f":"mnt/sdcard/EVENT/20200220_234630_BatteryLowDiscEvent_000005.mp4","d":137,"w":640,"h":480,"s":276178,"p":30}]}
                        JSONObject object = new JSONObject(content);
                        JSONArray array = object.getJSONArray("file_list");
                        if(array.length() > 0) {
                            boolean findTime = false;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // Missing fields take defaults: y is "1", e is 0, s is 0, d is 0,
                                // w and h are 0, and p is 30. A missing t falls back to e written
                                // as text.
                                String y = obj.optString("y", "1");
                                String fileurl = obj.optString("f");
                                long endTime = Long.parseLong(obj.optString("e", "0"));
                                String strCreateTime = obj.optString("t", String.valueOf(endTime));
                                long fileSize = Long.parseLong(obj.optString("s", "0"));
                                int duration = Integer.parseInt(obj.optString("d", "0"));
                                int width = obj.optInt("w", 0);
                                int height = obj.optInt("h", 0);
                                int frameRate = obj.optInt("p", 30);
                                if (StringUtils.isEmpty(fileurl)) {
                                    continue;
                                }
                                if(y.equals("0")) { //y为0的文件忽略
                                    continue;
                                }
                                // Correction runs only until the first entry whose t, parsed as
                                // yyyyMMddHHmmss in the default time zone, lies within 3600 s of
                                // e. For example, e=1000000 with t parsed to 1000100 sets findTime
                                // and keeps e. A gap of 7200 s replaces endTime with t and leaves
                                // the check active for the next entry.
                                if (!findTime && obj.has("t")) {
                                    long t = format.parse(strCreateTime).getTime()/1000L;
                                    if(Math.abs(t - endTime) < 3600) { //如果时间包含了deltime，则采用时间正常的那一个
                                        findTime = true;
                                    } else {
                                        endTime = t;
                                    }
                                }

                                // Entries that are not videos but pass isMadeVideo go into
                                // makeVideos with makeType 10. They skip the width, height and
                                // position fields that normal videos get.
                                if (!FileUtils.isVideo(fileurl) && FileUtils.isMadeVideo(fileurl)) {
                                    RemoteVideo video = new RemoteVideo();
                                    video.makeType = 10;
                                    video.createTime = endTime * 1000L;
                                    video.fileSize = fileSize;
                                    String prefix = cam == 0 ? "F" : (cam == 1 ? "R" : "I");
                                    video.remoteOrginUrl = fileurl;
                                    video.remoteUrl = "/" + fileurl;
                                    // Names are the prefix, "C_", the raw t string (or e) and the
                                    // file extension, for example "FC_" + t + ".mp4" for the first
                                    // list.
                                    video.name = prefix + "C_" + strCreateTime + "." + FileUtils.getExtension(fileurl);
                                    video.startTime = endTime;
                                    video.duration = duration;
                                    video.endTime = video.startTime + video.duration;

                                    makeVideos.add(video);
                                    continue;
                                }


                                // Any other non-video entry becomes an image. Only entries that
                                // FileUtils treats as video reach the code below.
                                if (!FileUtils.isVideo(fileurl)) {
                                    RemoteFile image = new RemoteImage();
                                    image.createTime = endTime * 1000L;
                                    image.fileSize = fileSize;
                                    String prefix = cam == 0 ? "F" : (cam == 1 ? "R" : "I");
                                    image.remoteOrginUrl = fileurl;
                                    image.remoteUrl = "/" + fileurl;
                                    image.name = prefix + "C_" + strCreateTime + "." + FileUtils.getExtension(fileurl);
                                    if(device.isMultiCam()){
                                        image.postion = cam == 0 ? 1 : (cam == 1 ? 2 : 5);
                                    }
                                    images.add(image);
                                    continue;
                                }

                                RemoteVideo video = new RemoteVideo();
                                video.createTime = endTime * 1000L;
                                video.fileSize = fileSize;
                                String prefix = cam == 0 ? "F" : (cam == 1 ? "R" : "I");
                                video.remoteOrginUrl = fileurl;
                                video.remoteUrl = "/" + fileurl;
                                video.name = prefix + "C_" + strCreateTime + "." + FileUtils.getExtension(fileurl);
                                video.startTime = endTime;
                                video.duration = duration;
                                video.endTime = video.startTime + video.duration;
                                video.width = width;
                                video.height = height;
                                video.frameRate = frameRate;
                                if(device.isMultiCam()){
                                    video.postion = cam == 0 ? 1 : (cam == 1 ? 2 : 5);
                                }

                                // y "2" marks a locked video and also sets makeType 1. Lock takes
                                // priority over isSpecialVideo, and everything else is a normal
                                // recording.
                                if (y.equals("2")) {
                                    lockVideos.add(video);
                                    video.makeType = 1;
                                }else if (JieliUtils.isSpecialVideo(fileurl, y)) {
                                    specialVideos.add(video);
                                }else {
                                    remoteVideos.add(video);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed download or parse drops only that list. cam still increments below,
                    // so later lists keep their prefix order.
                    Logger.exception("JieLiDeviceRouter", e);
                }
                cam++;
            }

            // Collections.sort orders the lists by the elements' own natural ordering.
            if (images.size() > 0 || remoteVideos.size() > 0 || lockVideos.size() > 0 || specialVideos.size() > 0 || makeVideos.size() > 0) {
                Collections.sort(images);
                Collections.sort(remoteVideos);
                Collections.sort(lockVideos);
                Collections.sort(specialVideos);
                Collections.sort(makeVideos);
            }
        }
        // The album service is notified even when no list path was returned, in which case it
        // receives only empty lists.
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(images, remoteVideos, lockVideos, specialVideos, emergencyImages, makeVideos);
        return new Response();
    }

    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile remoteFile) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Drops the leading "/" that the list parsing added to remoteUrl. The same relative name
        // is sent under both the file0 and path_0 keys.
        String name = remoteFile.remoteUrl.substring(1);
        params.put("file0", name);
        params.put("path_0", name);
        return DeviceManager.getInstance().send(CommandBuilder.buildCommand("FILES_DELETE", params)).isSuccess();
    }

    @Override
    public void interruptDownload(Device device, RemoteFile remoteFile, DownloadListener l) {
        // remoteFile must be a RemoteVideo; the cast throws ClassCastException for images.
        downloader.onVideoStatusChanged(device, (RemoteVideo)remoteFile);
    }

    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile remoteFile) {
        // The file is recorded on the shared DeviceManager before the thumbnail is built.
        DeviceManager.getInstance().thumbnailFile = remoteFile;
        return JieliUtils.createThumbnail(device, remoteFile);
    }

    @Override
    public void downloadImage(Device device, RemoteFile remoteFile, DownloadListener l) throws DeviceDownloadException {
        File destFile = new File(remoteFile.getDownloadDestPath());
        // When a large thumbnail is already cached, the image is copied from it instead of fetched
        // again. If the copy fails, nothing is downloaded and no callback fires.
        if(remoteFile.isThumbnailBigExists()) {
            if(FileUtils.copyFile(remoteFile.thumbnailBigLocalPath, destFile.getAbsolutePath())) {
                if(l != null) {
                    l.onFinish(destFile.getAbsolutePath());
                }else {
                    // Without a listener, the file is registered as a local download directly and
                    // marked with downStatus 4.
                    remoteFile.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(remoteFile);
                    remoteFile.downStatus = 4;
                }
            }
        }else {
            device.getTransportLayer(Device.FILE_TP).download(remoteFile.remoteUrl, destFile, l, true);
        }
        // Runs after either branch. For devices flagged by isLegacyUnsupported, the device copy is
        // deleted once a local file exists.
        if(destFile.exists() && SocUtils.isLegacyUnsupported(device)) {
            deleteRemoteFile(device, remoteFile);
        }
    }

    @Override
    public void downloadVideo(Device device, RemoteFile remoteFile, DownloadListener l) throws DeviceDownloadException {
        RemoteVideo remoteVideo = (RemoteVideo)remoteFile;
        // Videos with a positive duration on a non-XD device go through FileDownloader to the
        // video path. Zero-duration videos and all XD videos use the generic file transport to the
        // file path.
        if(remoteVideo.duration > 0 && !"XD".equalsIgnoreCase(device.sp)) {
            downloader.downloadFile(device, remoteVideo, FileUtils.toVideoDownloadPath(remoteFile.getTmpDownloadDestPath()), l);
        }else {
            File destFile = new File(FileUtils.toFileDownloadPath(remoteFile.getTmpDownloadDestPath()));
            device.getTransportLayer(Device.FILE_TP).download(remoteFile.remoteUrl, destFile, l, true);
        }
    }

    @Override
    public boolean downloadTrack(Device device, RemoteVideo remoteVideo, VTrack track) {
        if(!DeviceCheck.hasGps(device)) {
            return false;
        }
        // Needs GPS plus at least one of the two track capabilities, otherwise returns false
        // without any network access.
        if(!DeviceCheck.supportsTrackDownload(device) && !DeviceCheck.supportsTrackFile(device)) {
            return false;
        }
        GpsDataPhraseHandler phraseHandler = new GpsDataPhraseHandler();
        String http = "http://"+device.ipAddrStr + ":8080";
        String url = track.associaVideoUrl.startsWith("/") ? http : (http + "/");
        url += track.associaVideoUrl;
        phraseHandler.phaserHttpVideoFile(device, url, track.localUrl);
        if(track.exist()) {
            // Only a track that passes isGpsTxtValid is announced on the event bus. An invalid one
            // is deleted and the method returns the result of the final exist() check.
            if (GpsDataPhraseHandler.isGpsTxtValid(track.localUrl)) {
                EventBus.getDefault().post(new AlbumEBusMsg(197636, track));
                return true;
            } else {
                track.delete();
            }
        }
        return track.exist();
    }

    @Override
    public Response restoreFactorySettings(Device device) {
        Response response = cmdSender.setDeviceReset(device);
        if(response.isSuccess()) {
            // Blocks the calling thread for 3 s after a successful reset before returning.
            ThreadUtils.sleep(3000L);
        }
        return response;
    }

    @Override
    public Response takePhoto(Device device, int i) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Sends PHOTO_CTRL with no parameters, so the camera index argument has no effect on the
        // command.
        return DeviceManager.getInstance().send(CommandBuilder.buildCommand("PHOTO_CTRL", params));
    }

    @Override
    public int switchCamera(Device device) {
        // Pending tasks are reset before the switch is queued. The switch happens asynchronously,
        // and the returned code is produced before it runs.
        TaskExecutor.reset();
        TaskExecutor.execute(new Task("switchCamera") {
            @Override
            public void vrun() {
                if(device.params.camNumOptions == null) {
                    return;
                }
                // Steps the index cyclically until it reaches an online camera. For example, with
                // 3 options, index 0 and online [true,false,true], it tries 1 (offline) and stops
                // at 2. The loop ends only when it reaches an index whose camOnlineOptions entry
                // is true.
                do {
                    int index = (device.params.camNumIndex + 1) % device.params.camNumOptions.length;
                    device.params.camNumIndex = index;
                }while (!device.params.camOnlineOptions[device.params.camNumIndex]);
                device.params.camNumHistoryIndex = device.params.camNumIndex;
            }
        });
        return new Response().code;
    }

    @Override
    public Response queryMicStatus(Device device) {
        return DeviceManager.getInstance().send(CommandBuilder.buildQuery("VIDEO_MIC"));
    }

    @Override
    public String getPlayBackFileUrl(Device device, PlaybackUrlInfo urlInfo, RemoteFile remoteFile) {
        // The port is fixed at 8080, and remoteUrl already starts with "/" from the file-list
        // parsing.
        return urlInfo.protocol + "://" + urlInfo.host + ":8080" + remoteFile.remoteUrl;
    }

    @Override
    public Response intoPlaybackUi(Device device, boolean into) {
        if(!"ADSE".equalsIgnoreCase(device.sp) && !"XD".equalsIgnoreCase(device.sp)) {
            return emptyResult;
        }
        return DeviceManager.getInstance().send(CommandBuilder.buildCommand(into ? "CTP_CMD_ENTER_PLAYBACK" : "CTP_CMD_EXIT_PLAYBACK", new ArrayMap<String, String>()));
    }

    @Override
    public Response intoSettingUi(Device device, boolean into) {
        // Recording is stopped on entry for every device, even those that return emptyResult
        // below. Leaving the settings UI does not restart it here.
        if(into) {
            //进入设置UI， 关闭录像
            cmdSender.setMediaRecordStatus(device, false);
        }
        if(!"ADSE".equalsIgnoreCase(device.sp) && !"XD".equalsIgnoreCase(device.sp)) {
            return emptyResult;
        }
        return DeviceManager.getInstance().send(CommandBuilder.buildCommand(into ? "CTP_CMD_ENTER_SETTING" : "CTP_CMD_EXIT_SETTING", new ArrayMap<String, String>()));
    }

    @Override
    public String queryPreviewUrl(Device device) {
        // Built from the devDesc stored by initDeviceBaseInfo, so the result depends on that
        // description having been loaded.
        CameraConfig config = JieliUtils.createCameraConfig(device, DeviceManager.getInstance().devDesc);
        // streamType 1 uses a local TCP endpoint instead of RTSP. Otherwise camera 0 uses the XXX
        // path and every other camera the rear path, with resolution 2 giving fhd, 1 giving hd and
        // anything else sd.
        if(config.streamType == 1) {
            return "tcp://127.0.0.1:6789";
        }
        if(config.cameraIndex == 0) {
            if(config.resolution == 2) {
                return String.format("rtsp://%s:554/264_pcm_rt/XXX.fhd", device.ipAddrStr);
            }else if(config.resolution == 1) {
                return String.format("rtsp://%s:554/264_pcm_rt/XXX.hd", device.ipAddrStr);
            }
            return String.format("rtsp://%s:554/264_pcm_rt/XXX.sd", device.ipAddrStr);
        }else {
            if(config.resolution == 2) {
                return String.format("rtsp://%s:554/264_pcm_rt/rear.fhd", device.ipAddrStr);
            }else if(config.resolution == 1) {
                return String.format("rtsp://%s:554/264_pcm_rt/rear.hd", device.ipAddrStr);
            }
            return String.format("rtsp://%s:554/264_pcm_rt/rear.sd", device.ipAddrStr);
        }
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;

        // The same device event is posted here and again at the end, so listeners see the state
        // both before and after recording and settings are handled.
        EventBus.getDefault().post(new CameraEBusMsg<Device>(4214801, device));

        //如果正在录制设置录制状态
        cmdSender.getMediaRecordStatus(device);
        //如果设备不在录制状态，开始录制
        if (!device.recordInfo.isStarted && OemUtils.allowsRecording(device)) {
            cmdSender.setMediaRecordStatus(device, true);
        }
        // Settings load asynchronously, so they may not be complete when the second event is
        // posted.
        settingRouter.asynLoadingSetting(device);


        //更新设备
        devDao.updateLastLoginByBssid(device);

        EventBus.getDefault().post(new CameraEBusMsg<Device>(4214801, device));
        return 0;
    }

    @Override
    public int initDeviceBaseInfo(Device device) {
        HttpDownloader downloader = new HttpDownloader();
        String url = "http://" + device.ipAddrStr + ":8080/mnt/spiflash/res/dev_desc.txt";
        File file = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.getCacheName(url));
        // A stale cached description is removed so the exists() check below reflects this download
        // only.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        try {
            downloader.download(url, file, null, false);
            if (file.exists()) {
                String content = JieliUtils.readTextFile(file.getAbsolutePath());
                DevDescInfo descInfo = JieliUtils.parseDeviceDesc(content);
                JieliUtils.checkDeviceDesc(device, descInfo);
                // Stored on the shared DeviceManager, where queryPreviewUrl reads it when building
                // the camera config.
                DeviceManager.getInstance().devDesc = descInfo;
            }
        }catch (IOException e) {
            Logger.exception("JieLiDeviceRouter", e);
        }

        // The same map is given to both the router and its sender before any sender command in
        // this method is issued.
        Map<String, CmdEntry> configs = CmdTable.of(device).entries;
        paramMap = configs;
        cmdSender.paramMap = configs;

        cmdSender.setDeviceDatetime(device);
        // -1 means no camera has been selected yet, so both the current and history index default
        // to the first camera.
        if(device.params.camNumIndex == -1) {
            device.params.camNumIndex = 0;
            device.params.camNumHistoryIndex = 0;
        }

        return 0;
    }
}
