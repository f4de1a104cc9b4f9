/*
 * Base class for per-device routers that turn camera operations into device requests. Subclasses
 * implement connection, file listing, photo, reset and downloads, while this class supplies
 * default requests built with RequestBuilder and a few shared workflows. The constructor takes the
 * DAO and command sender from the registered CameraService module and creates a default setting
 * router, which handles setting-item loading. downloadTrack fetches gyro and GPS track files over
 * the device's file transport, checks the GPS text and posts an album event on success.
 * convertDownloadVideo turns a downloaded stream file into an MP4 that is registered with the
 * album's local resource service.
 */
package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;

import org.greenrobot.eventbus.EventBus;

import app.device.util.DeviceCheck;
import sdk.core.app.kit.device.feature.check.DeviceConstants;
import app.device.oem.OemUtils;
import lib.common.app.device.camera.request.RequestBuilder;
import sdk.core.app.base.decode.frame.FrameGenerator;
import sdk.core.app.kit.media.sensor.gyro.GyroFileUtils;
import app.util.FileUtils;
import app.util.StringUtils;
import app.core.util.Logger;
import sdk.core.common.net.error.DeviceDownloadException;
import app.download.listener.DownloadListener;
import sdk.core.common.net.model.PlaybackUrlInfo;
import common.net.message.Response;
import sdk.core.common.net.transport.udp.UdpSocketHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsDeviceRouter{

	public static final String TAG = "AbsDeviceRouter";
	public Context context;
	public CameraService devMgr;
	public DeviceDaoPlus devDao;
	public AbsDevApiSender cmdSender;
	public UdpSocketHandler udpSocketHandler;
	/**
	 * Created in the constructor as a DftDevSettingRouter; loadingItemsIntoSetting forwards to it.
	 */
	public AbsDeviceSettingRouter settingRouter;

	/**
	 * Takes the DAO and command sender from the CameraService module, so that module must be
	 * registered in DalterexSDK before any router is built.
	 */
	public AbsDeviceRouter(Context context) {
		this.context = context;
		this.devMgr = DalterexSDK.getModule(CameraService.class);
		this.devDao = this.devMgr.devDao;
		this.cmdSender = this.devMgr.cmdSender;

		// The field is public and not final, so a subclass can replace it after super() returns to
		// use a device-specific setting router.
		settingRouter = new DftDevSettingRouter(context);
	}

	public abstract int connectDev(Device dev, int port, boolean isWait);

	public abstract int getDevInfosWhenConnected(Device dev);

	/**
	 * call when dev was connected
	 * @param dev
	 */
	public abstract int initDeviceBaseInfo(Device dev);

	public int getHttpPort(){
		return 80;
	}

	/**
	 * Returns an empty string by default while getUploadFilename returns null, so callers must
	 * handle both empty and null.
	 */
	public String getUploadUrl(Device dev, Version version){
		return "";
	}

	public String getUploadFilename(Device dev, Version version){
		return null;
	}

	/**
	 * 进入设置界面
	 * @param dev
	 * @param params
	 * @return
	 */
	public Response intoSettingUi(Device dev, boolean params) {
		return RequestBuilder.sendCommandWithFlag(dev, AbsApi.UI_Into_Setting, params);
	}


	/**
	 * Join playback UI
	 */
	public Response intoPlaybackUi(Device dev, boolean params) {
		return RequestBuilder.sendCommandWithFlag(dev, AbsApi.UI_Into_Playback, params);
	}

	/**
	 * 加载设置项信息
	 * @param dev
	 * @return
	 */
	public Response loadingItemsIntoSetting(Device dev) {
		// The base AbsDeviceSettingRouter returns null here, so unless the setting router
		// overrides it, callers get a null Response.
		return settingRouter.loadingSettingItems(dev);
	}

	/**
	 * 获取远程文件列表
	 * @return
	 */
	public abstract Response handleDeviceRemoteFileList(Device dev);

	/**
	 * Paging is not supported by default: an empty list is returned whatever the count, so callers
	 * see no further files.
	 */
	public List<RemoteFile> handleDeviceRemoteFileMoreList(Device dev, int conunt) {
		return new ArrayList<RemoteFile>();
	}

	/**
	 * change camera
	 * @return
	 */
	public abstract int switchCamera(Device dev);

	/**
	 * take photo
	 * @param flag
	 * @return
	 */
	public abstract Response takePhoto(Device dev, int flag);

	/**
	 * restore factory settings
	 * @return
	 */
	public abstract Response restoreFactorySettings(Device dev);

	/**
	 * 设置工作模式
	 * @param dev
	 * @param mode
	 * @return
	 */
	public Response setMediaWorkMode(Device dev, int mode){
		// The mode is sent as its decimal string; for example, mode 2 becomes the parameter "2".
		return RequestBuilder.sendCommandWithParam(dev, AbsApi.Media_Work_SetWorkMode, String.valueOf(mode));
	}

	/**
	 * 查询麦克风状态
	 * @param dev
	 * @return
	 */
	public abstract Response queryMicStatus(Device dev);

	/**
	 * 下载缩略图
	 * @param dev
	 * @param remoteFile
	 * @return
	 */
	public abstract boolean downloadFileThumbnail(Device dev, RemoteFile remoteFile);

	public abstract boolean deleteRemoteFile(Device dev, RemoteFile remoteFile);

	/**
	 * 下载视频文件
	 * @param dev
	 * @param remoteFile
	 * @param listener
	 * @throws DeviceDownloadException
	 * @throws InterruptedException
	 */
	public abstract void downloadVideo(Device dev, RemoteFile remoteFile, DownloadListener listener) throws DeviceDownloadException, InterruptedException;


	/**
	 * 从EMMC复制文件到SD卡
	 * @param dev
	 * @param remoteFile
	 * @param listener
	 * @return
	 */
	public int emmcCopy2SdCard(Device dev, RemoteFile remoteFile, ICopyTfFileListener listener){
		// The default reports 0 and never calls the listener.
		return 0;
	}

	/**
	 * Progress callback for emmcCopy2SdCard: copySize reports the copied size for a file, and
	 * isInterrupt lets the caller ask the copy to stop.
	 */
	public interface ICopyTfFileListener {
		void copySize(RemoteFile file, long cpSize);
		boolean isInterrupt();
		
	}

	public void interruptDownload(Device dev, RemoteFile remoteFile,
			DownloadListener listener){
		
	}
	
	public abstract void downloadImage(Device dev, RemoteFile remoteFile, DownloadListener listener) throws DeviceDownloadException;

	/**
	 * An empty string means no preview URL by default.
	 */
	public String queryPreviewUrl(Device dev){
		return "";
	}

	/**
	 * 下载陀螺仪和轨迹文件
	 * @param dev
	 * @param video
	 * @param track
	 * @return
	 */
	public boolean downloadTrack(Device dev, RemoteVideo video, VTrack track){
		// Starts false, and each stage below may set it, so the result is true if either a gyro
		// file or a valid GPS track was obtained.
		boolean isSucc = false;
		try {
			if(OemUtils.isGyroSupported(dev)){
				// A gyro file already cached for this remote URL counts as success without a
				// download.
				if(GyroFileUtils.hasCachedGyro(video.remoteUrl)){
					isSucc = true;
				}else{
					//下载陀螺仪数据文件
					if(StringUtils.isNotEmpty(video.gyroPath)){
						File f = new File(StorageMgr.TEMP_CACHE_FILE_PATH
								+ FileUtils.getFileName(video.gyroPath));
						Logger.info(TAG, "start down gyro file:" + video.gyroPath + " [ " + f.getAbsolutePath() + "]");
						// A stale temp file is removed first so that the existence check after the
						// download reflects this transfer only.
						if(f.exists()){
							f.delete();
						}
						// The download's return is not used; success is judged by whether the file
						// exists afterwards.
						dev.getTransportLayer(Device.FILE_TP)
						.downloadFile(video.gyroPath, f, null, true);
					if(f.exists()){
						// saveGyroFile stores the temp file under the video's name and creation
						// time, and its boolean becomes the gyro result.
						isSucc = GyroFileUtils.saveGyroFile(f.getAbsolutePath(), video.name, video.createTime);
					}else{
						isSucc = false;
					}
					}else{
						isSucc = false;
					}
				}
			}

			// 轨迹已存在或设备不支持轨迹时，只返回陀螺仪结果
			if(!track.exist() && DeviceCheck.isTrackSupported(dev) 
					&& (DeviceCheck.isVideoTrackSupported(dev) || DeviceCheck.isTxtTrackSupported(dev))){
				//下载GPS数据文件
				if(DeviceCheck.isTxtTrackSupported(dev)){
					// The default remote path is the fixed track fragment plus the track name; a
					// gpsPath reported with the video takes precedence.
					String gpsFilePath = DeviceConstants.VII_TRACK_TXT_PATH_FRAGMENT + track.name;
					if(StringUtils.isNotEmpty(video.gpsPath)){
						gpsFilePath = video.gpsPath;
						Logger.info(TAG, "remote gps path:" + gpsFilePath);
					}
					// Downloads straight into track.localUrl, so the track.exist() checks below
					// see the result.
					dev.getTransportLayer(Device.FILE_TP)
					.downloadFile(gpsFilePath, new File(track.localUrl), null, true);
				}

				// This runs only as a fallback when no local track exists yet, for example when
				// the text download was skipped or produced nothing.
				if(!track.exist() && DeviceCheck.isHttpTrackSupported(dev)){//Http数据处理
					GpsDataPhraseHandler gphandler = new GpsDataPhraseHandler();
					final String http_prefix = "http://" + dev.ipAddrStr + ":" + this.getHttpPort();
					gphandler.phaserHttpVideoFile(dev, (track.associaVideoUrl.startsWith("/")? http_prefix : http_prefix+"/") + track.associaVideoUrl, track.localUrl);
				}

				if(track.exist()){
					// An invalid GPS text is deleted, so a later call sees no track and tries the
					// download again.
					boolean isGpsValid = GpsDataPhraseHandler.isGpsTxtValid(track.localUrl);
					if(!isGpsValid){
						Logger.info(TAG, "check gps txt is invalid. delete:" + track.localUrl);
						track.delete();
					}

					// The method succeeds if either the gyro stage or the GPS stage succeeded.
					isSucc = isSucc||isGpsValid;
				}
			}
		} catch (Exception e) {
			// An exception from a download or from parsing is logged, and the result keeps any
			// stage that already succeeded; for example, a saved gyro file still returns true.
			Logger.exception(TAG, e);
		}
		if(isSucc){
			// Album listeners receive the track even when only the gyro stage succeeded.
			EventBus.getDefault().post(new AlbumEBusMsg(197636, track));
			return true;
		}
		return false;
	}

	public String getPlayBackFileUrl(Device dev, PlaybackUrlInfo urlInfo, RemoteFile remoteFile){
		String fileUrl = "/" + remoteFile.remoteUrl;
		fileUrl = remoteFile.remoteUrl.startsWith("/")? remoteFile.remoteUrl : fileUrl;
		return urlInfo.protocol + "://" + urlInfo.host + ":" 
					+ urlInfo.port + fileUrl; 
	}
	
	public boolean convertDownloadVideo(final Device dev, String tsFilePath, RemoteFile remoteFile){
		// Only stream files that OemUtils marks as convertible are handled; for any other file the
		// method returns false and leaves the file alone.
		if(OemUtils.isConvertibleVideo(tsFilePath)){//需要转码的视频，直接转成mp4文件
			String savedPath = remoteFile.getConvertSavedPath();
			// Success needs both a zero return from convertToMp4 and a valid output file.
			if(0 == FrameGenerator.convertToMp4(tsFilePath, savedPath)
					&& FileUtils.isFileValid(savedPath)){
				// The album module is looked up by its registry name, so it must be registered
				// before any conversion.
				LocalResService localResMgr= ((AlbumService)DalterexSDK.getModule("module_album")).localResService;
				remoteFile.downloadPath = savedPath;
				// The MP4 is recorded as the downloaded local video before the source stream file
				// is deleted, so the source is removed only after the converted copy is
				// registered.
				remoteFile.localFile = localResMgr.newDownloadVideoTransf(remoteFile, new File(savedPath));
				localResMgr.deleteFile(tsFilePath, 2);
				Logger.info(TAG, "convert to mp4 success:" + remoteFile.localFile.getLocalUrl());
			}else{
				Logger.error(TAG, "convert to mp4 failed:" + tsFilePath);
				return false;
			}
			return true;
		}
		return false;
	}
	
	public Response doUpdateAfterSendPackage(Device dev,
			int realSize) {
		// Returns an empty Response by default and ignores realSize.
		return new Response();
	}
}
