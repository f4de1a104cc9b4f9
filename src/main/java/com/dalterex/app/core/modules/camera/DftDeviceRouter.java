/*
 * Serves as the device router for the two protocol families numbered 1 and 2 in devApiType.
 * Connecting is a fixed chain. connectDev first logs on for family 2, then runs
 * initDeviceBaseInfo. For family 2 it then builds dev.cmdMap from the model's command table.
 * getDevInfosWhenConnected then marks the device connected, sets the camera's time, queries card
 * and recording state, starts loading settings and posts an event. The remaining operations each
 * map onto one RequestBuilder or ApiSender command, or onto the device's file transport.
 */
package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import app.album.filelist.AlbumFileListHelper;
import app.camera.remote.ThumbnailUtils;
import app.device.util.CmdMap;
import app.download.listener.DownloadListener;
import app.util.FileUtils;
import calverel.app.core.base.modules.camera.control.command.config.DeviceConfig;
import calverel.app.core.base.modules.camera.control.command.config.preset.VersionCodeDeviceConfig;
import common.net.message.Response;
import ext.sdk.app.core.camera.cmd.ApiSender;
import lib.common.app.device.camera.request.RequestBuilder;
import lib.common.app.device.camera.setting.table.vendor.custom.cmd.CustomCmdMap;
import sdk.core.common.net.error.DeviceDownloadException;

/**
 * Router of the URL-API family (devApiType 1) and the command-string family (devApiType 2): both
 * go through RequestBuilder / ApiSender, which pick the family's handlers; files come over the
 * device's HTTP file transport.
 */
public class DftDeviceRouter extends AbsDeviceRouter {
    public final AlbumFileListHelper fileListHelper = new AlbumFileListHelper();

    public DftDeviceRouter(Context context) {
        super(context);
    }

    /** The command-string family logs on with the phone's address first. */
    @Override
    public int connectDev(Device dev, int port, boolean isWait) {
        // A failed logon returns -1 before any other request is sent.
        if (dev.devApiType == 2 && !cmdSender.logon(dev).isSuccess()) {
            return -1;
        }
        int ret = initDeviceBaseInfo(dev);
        if (ret == 0 && dev.devApiType == 2) {
            // the command table of the model (CommandHandler.resolveValue reads it)
            DeviceConfig config = new VersionCodeDeviceConfig().createForDevice(dev);
            config.onDeviceChanged(dev);
            // sp picks the custom map type, compared without regard to case. A null sp gives the
            // plain CmdMap.
            dev.cmdMap = "KAIYI".equalsIgnoreCase(dev.sp) ? new CustomCmdMap(dev) : new CmdMap();
            // The entries are copied after cmdMap is assigned, so either map type receives the
            // model's commands.
            dev.cmdMap.entries.putAll(config.commands);
        }
        return ret;
    }

    @Override
    public int initDeviceBaseInfo(Device dev) {
        if (dev.devApiType == 1) {
            // For family 1 the model query must succeed. The capability reply that follows is not
            // checked.
            if (!RequestBuilder.send(dev, AbsApi.Basic_GetModel).isSuccess()) {
                return -1;
            }
            RequestBuilder.send(dev, AbsApi.Basic_Device_GetCapability);
        }
        // Family 1 counts as set up even if the base-info request fails, because its model query
        // already succeeded. Family 2 gets -1 without base info.
        return RequestBuilder.send(dev, AbsApi.Basic_Device_GetBaseinfo).isSuccess() || dev.devApiType == 1 ? 0 : -1;
    }

    @Override
    public int getDevInfosWhenConnected(Device dev) {
        // The time stamp and the connected flag are set before any of the follow-up requests below
        // are sent.
        dev.lastAccessDate = System.currentTimeMillis();
        dev.status.isConnected = true;
        RequestBuilder.send(dev, AbsApi.Basic_Device_SetDate);
        if (dev.devApiType == 1) {
            RequestBuilder.send(dev, AbsApi.Basic_Device_SetTimeZone);
        }
        cmdSender.sdcardPresentQuery(dev);
        cmdSender.getMediaRecordStatus(dev);
        settingRouter.asynLoadingSetting(dev);
        // The event is posted only after every request above has been issued.
        EventBus.getDefault().post(new CameraEBusMsg<Device>(4214801, dev));
        return 0;
    }

    @Override
    public Response handleDeviceRemoteFileList(Device dev) {
        return fileListHelper.listFiles(dev);
    }

    /** Selects the next camera; 0 on success. */
    @Override
    public int switchCamera(Device dev) {
        String[] cams = dev.params.camNumOptions;
        if (cams == null || cams.length == 0) {
            return AbsDevApiSender.CODE_FAILED;
        }
        // Moves to the next option and wraps after the last, and a negative stored index counts as
        // 0. With 3 options and index 2 this gives (2+1)%3=0. With index -1 it gives (0+1)%3=1.
        int index = (Math.max(dev.params.camNumIndex, 0) + 1) % cams.length;
        Response r = RequestBuilder.sendCommandWithParam(dev, AbsApi.Media_Play_SwitchCamera, cams[index]);
        // The stored index and its history copy change only when the camera accepts the switch.
        // The camera's code is returned either way.
        if (r.isSuccess()) {
            dev.params.camNumIndex = index;
            dev.params.camNumHistoryIndex = index;
        }
        return r.code;
    }

    /** Work mode 0 takes a picture once the camera (of either family) is in its photo mode, which the preview switches to first. */
    @Override
    public Response takePhoto(Device dev, int flag) {
        return setMediaWorkMode(dev, 0);
    }

    @Override
    public Response restoreFactorySettings(Device dev) {
        return RequestBuilder.send(dev, AbsApi.Manage_Reset_Config);
    }

    @Override
    public Response queryMicStatus(Device dev) {
        return RequestBuilder.send(dev, AbsApi.Config_QUERY_Voice_Microphone);
    }

    @Override
    public boolean downloadFileThumbnail(Device dev, RemoteFile remoteFile) {
        return ThumbnailUtils.downloadThumbnail(dev, remoteFile);
    }

    @Override
    public boolean deleteRemoteFile(Device dev, RemoteFile remoteFile) {
        return ApiSender.send(dev, AbsApi.Album_Event_DeleteFile, remoteFile).isOk();
    }

    @Override
    public void downloadVideo(Device dev, RemoteFile remoteFile, DownloadListener listener) throws DeviceDownloadException {
        // Videos are written to the temporary download path that FileUtils maps, while
        // downloadImage writes straight to the final path.
        File dest = new File(FileUtils.toFileDownloadPath(remoteFile.getTmpDownloadDestPath()));
        dev.getTransportLayer(Device.FILE_TP).download(remoteFile.remoteUrl, dest, listener, true);
    }

    @Override
    public void downloadImage(Device dev, RemoteFile remoteFile, DownloadListener listener) throws DeviceDownloadException {
        dev.getTransportLayer(Device.FILE_TP).download(remoteFile.remoteUrl, new File(remoteFile.getDownloadDestPath()), listener, true);
    }

    /** The live stream the camera announced, else its RTSP live path. */
    @Override
    public String queryPreviewUrl(Device dev) {
        // An empty announced URL counts as none.
        if (dev.streamLiveUrl != null && !dev.streamLiveUrl.isEmpty()) {
            return dev.streamLiveUrl;
        }
        return "rtsp://" + dev.ipAddrStr + ":554/live";
    }
}
