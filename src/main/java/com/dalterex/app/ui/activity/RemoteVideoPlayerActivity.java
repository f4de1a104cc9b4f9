/*
 * Plays a list of videos stored on the connected camera, on top of the local player activity.
 * initData copies the album service's shared temporary list into videoList, picks the starting
 * index and calls buildPlayList. buildPlayList fills playUrls and videoByUrl in step: a downloaded
 * video gets its local file path, and any other video gets an HTTP playback URL from the device
 * router. playVideo either asks the device to start playback and then plays its live stream URL,
 * or switches a downloaded entry to its local path and hands off to the superclass. The activity
 * registers on the event bus in onResume, unregisters in onDestroy, and closes itself when the
 * camera disconnect message arrives.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;
import com.dalterex.libs.video.VideoLib;

import app.bus.EventBusMgr;
import app.shared.main.core.data.prefs.PrefStore;
import app.device.oem.OemUtils;
import app.device.util.DeviceCheck;
import app.device.util.SocUtils;
import app.device.util.playback.PlaybackControl;
import sdk.core.app.kit.media.sensor.gyro.GyroFileUtils;
import app.helper.DialogFactory;
import app.helper.PermissionUtils;
import app.helper.ShareHelper;
import app.launch.ActivityLauncher;
import app.player.MjpegPlayer;
import app.report.ReportInfo;
import app.task.DeleteRemoteVideoTask;
import app.widget.dialog.CommonDialog;
import lib.common.app.ui.widget.dialog.LoadingDialog;
import app.widget.popup.PopupFactory;
import app.shared.common.base.util.JsonParser;
import app.core.util.Logger;
import sdk.common.util.Task;
import app.shared.common.base.util.ViewUtils;
import sdk.core.common.net.model.PlaybackUrlInfo;
import lib.cam.net.NetConst;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteVideoPlayerActivity extends LocalVideoPlayerActivity
{
	/**
	 * Index-aligned with playUrls, so every position argument in this class indexes both lists.
	 */
	public List<RemoteVideo> videoList;
	/**
	 * Maps each play URL back to its video; replaceWithLocalUrl re-keys entries so the map keeps
	 * matching playUrls.
	 */
	public HashMap<String, RemoteVideo> videoByUrl;

	/**
	 * Formats a video's createTime for the page label. No locale is passed, so the default locale
	 * applies.
	 */
	public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Set from videoList in onPageChanged and, as a fallback, in initViews; track download,
	 * playback and codec checks all read it.
	 */
	public RemoteVideo currentVideo;

	public Device device;

	public AbsDeviceRouter deviceRouter;

	/**
	 * Year, month-day and time with zone offset, so snapshot names sort in capture order.
	 */
	public final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MMdd-HHmmssZ", Locale.getDefault());

	/**
	 * Set by finish so that onDestroy skips a second stopAllPlayViews pass.
	 */
	public boolean exiting = false;

	/**
	 * Builds one pager page with hardware decoding and no looping, switching to software decoding
	 * only when the inherited swDecode flag is set. The page is inserted at child index 0 of the
	 * pager.
	 */
	@Override
	public View createPlayView(ViewGroup viewGroup, LocalVideoPlayerActivity.ScaleListener scaleListener, int position)
	{
		PlayViewLayout layout = (PlayViewLayout) LayoutInflater.from(this).inflate(R.layout.video_listitem_pager,
			viewGroup, false);

		SimplePlayerControllerLayout scl = (SimplePlayerControllerLayout) layout.findViewById(R.id.play_controller_layout);

		layout.setCacheParentLayout(true);
		layout.setHwDecodeMode(true);
		layout.setPlayLoop(false);
      scl.setOnScaleListener(scaleListener);
		layout.controller = scl;
		
      if(swDecode)
      {
         layout.switchDecodeMode(PlayViewLayout.MODE_SW, device);
      }
      
      scl.setOsdOnShowListener(osdShowListener);

		scl.setRemotePlay(true);
		scl.setPlayerLib(layout.playerLib);

		scl.initOsd(isOsdSupported());
      // The play button is allowed only for device type 8, which matches restartPlayback showing
      // that button for the same type.
      scl.setSupportShowPlayBtn(device.devType == 8);

		// The seek bar is hidden when SocUtils reports no local copy for this page's remote URL.
		if (!SocUtils.hasLocalCopy(device, videoList.get(position).remoteUrl))
		{
			scl.hideSeekBar();
		}
		
		// Tags the layout with its controller so the controller can be looked up from the page
		// view.
		layout.setTag(R.id.play_controller_layout, scl);
		
		layout.setPlaybackCover(videoList.get(position).remoteUrl, getThumbnailPath(position), true);

		viewGroup.addView(layout, 0);

		return layout;
	}

	@Override
	public String makeSnapshotPath()
	{
		return StorageMgr.USER_IMG_PATH + fileNameFormat.format(System.currentTimeMillis()) + "_snap.jpg";
	}

	@Override
	public boolean isOsdSupported()
	{
		return OemUtils.isSupportOsd(device);
	}
	
	@Override
	public boolean hasLocalCopy()
	{
		return SocUtils.hasLocalCopy(device, currentVideo.remoteUrl);
	}

	/**
	 * Returns early when the device supports neither GPS nor gyro. The download is skipped only
	 * when GPS is supported, the track exists, gyro is supported and gyro data is cached. A
	 * GPS-only device with a stored track still starts the task.
	 */
	@Override
	public void startTrackDownload(String playUrl)
	{
		boolean isSupportGyro = OemUtils.isGyroSupported(device);
		boolean isSupportGps = DeviceCheck.isSupportGps(device);

		Logger.w(TAG, "isSupportGyro:" + isSupportGyro + ",isSupportGps:" + isSupportGps);

		if (!isSupportGps && !isSupportGyro)
			return;

		final VTrack track = VTrack.newVTrack(device, currentVideo.remoteUrl, currentVideo.startTime,
			currentVideo.startTime + currentVideo.duration);

		// 轨迹和陀螺仪数据都已存在时不再下载
		if (isSupportGps && track.exist())
		{
			if (isSupportGyro && GyroFileUtils.hasCachedGyro(currentVideo.remoteUrl))
			{
				return;
			}
		}

		// Runs off the UI thread and checks the connection again at run time, since the device can
		// disconnect between scheduling and running.
		new Task("onPlayVideo_down_track")
		{
			@Override
			public void vrun()
			{
				if (device != null && device.isConnected())
				{
					DalterexSDK.getModule(CameraService.class).deviceRouter.downloadTrack(
						device, currentVideo, track);
				}
			}
		}.start();
	}
	
	/**
	 * For device type 7, a background task first tells the device to start playback of
	 * currentVideo.index, then after the given delay plays the device's streamLiveUrl from
	 * beginPlayTime.
	 */
	@Override
	public void playVideo(int startPos, long beginPlayTime, long delay)
	{
		if (device != null && device.devType == 7)
		{
			final String sLiveUrl = device.streamLiveUrl;

			new Task("start_playback")
			{
				@Override
				public void vrun()
				{
					// 先通知设备开始回放，再播放直播流地址
					PlaybackControl.startPlayback(currentVideo.index);
					RemoteVideoPlayerActivity.this.postDelayed(() ->
					{
						// The delayed callback can fire after the activity is gone; returning
						// avoids touching destroyed views.
						if (RemoteVideoPlayerActivity.this.isDestroyed())
							return;

						showPlayView(isPlayViewVisible());

						((AbsPlayView) RemoteVideoPlayerActivity.this.currentPlayView).startPlay(sLiveUrl, beginPlayTime, null);
					}, delay);
				}
			}.start();
		} else
		{
			// Runs before super.playVideo so that the superclass reads the local path for a
			// downloaded file.
			replaceWithLocalUrl(startPos);
			super.playVideo(startPos, beginPlayTime, delay);
		}
	}

	/**
	 * Devices other than type 8 replay the current index from the start (-1) after 1000 ms. A null
	 * device or type 8 only resets currentPlayUrl and shows the play button, leaving the restart
	 * to the user.
	 */
	@Override
	public void restartPlayback()
	{
		if (device != null && device.devType != 8)
			playVideo(currentIndex, -1, 1000);
		else
		{
			postDelayed(() ->
			{
				currentPlayUrl = playUrls.get(currentIndex);

				showPlayView(isPlayViewVisible());
				
				((AbsPlayView) currentPlayView).controller.setPlayBtnVisible(true);
			}, 0);
		}
	}

	@Override
	public void onPlaybackPrepared(boolean begin, boolean canShowPlayer)
	{
		super.onPlaybackPrepared(begin, canShowPlayer);
	}
	
	/**
	 * For device type 4 with an unknown codec on a network URL, the stream is probed once. A
	 * positive codec id is saved through devDao, so the device record already holds the codec next
	 * time.
	 */
	@Override
	public void checkCodec(String playUrl)
	{
		Logger.p(TAG, "remote play device codec:" + device.encodec);
		
		if (device.encodec == VideoLib.AV_CODEC_ID_UNKNOW && device.devType == 4
				&& SocUtils.isNetUrl(playUrl))
		{
			int codecId = VideoLib.getInstance().getVideoCodecId(playUrl);
			
			Logger.p(TAG, "remote play check ret codec:" + codecId);
			
			if (codecId > 0)
			{
				device.encodec = codecId;

				DalterexSDK.getModule(CameraService.class).devDao.save(device);
			}
		}

		// 未下载的MJPEG视频使用专门的播放器
		if (device.devType == 4 && device.encodec == VideoLib.AV_CODEC_ID_MJPEG && !currentVideo.isDownloaded())
		{
			((PlayViewLayout) currentPlayView).switchDecodeMode(PlayViewLayout.MODE_MJPEG, device);
			// After the switch to MJPEG mode the page's player is an MjpegPlayer; it is given the
			// video and device directly and the seek bar is hidden.
			MjpegPlayer player = (MjpegPlayer) ((PlayViewLayout) currentPlayView).playerLib;
			player.video = currentVideo;
			player.device = device;
			((PlayViewLayout) currentPlayView).controller.hideSeekBar();
			((PlayViewLayout) currentPlayView).streamDecode = true;
		}
		else
		{
			// Software decoding is chosen for an MJPEG codec, an MJPEG URL or a device that
			// SocUtils flags. The decoder is switched when this choice differs from swDecode, or
			// when the page is in software mode with decodeState 1.
			boolean useSwDecode = false;

			if (device.encodec == VideoLib.AV_CODEC_ID_MJPEG || SocUtils.isMjpegUrl(playUrl)
					|| SocUtils.needSwDecode(device))
				useSwDecode = true;

			PlayViewLayout layout = (PlayViewLayout) currentPlayView;
			if (useSwDecode != swDecode || layout.decodeMode == PlayViewLayout.MODE_SW && layout.decodeState == 1)
			{
				layout.switchDecodeMode(useSwDecode ? PlayViewLayout.MODE_SW : PlayViewLayout.MODE_HW, device);
			}
		}
	}
	
	/**
	 * Refreshes the count and adapters from the current list sizes. The activity closes when
	 * playUrls is empty. Otherwise currentIndex is clamped: deleting the last of 5 entries at
	 * index 4 leaves size 4, so the index becomes 3. That page is then replayed after 50 ms and
	 * the thumbnails refresh after 100 ms.
	 */
	@Override
	public void onDeleteDone()
	{
		showTip(R.string.comm_file_del_done);
		
      indexIndicator.setCount(videoList.size());

		// 更新图片列表
		pagerAdapter.notifyDataSetChanged();
		thumbAdapter.notifyDataSetChanged();

		if (playUrls.size() <= 0)
			finish();
		else
		{
			if (currentIndex >= playUrls.size())
				currentIndex = playUrls.size() - 1;

			pagerAdapter.notifyDataSetChanged();
			thumbAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(currentIndex);
			onPageChanged(currentIndex);
			
			playVideo(currentIndex, -1, 50);
			postDelayed(this::refreshThumbList, 100);

		}
	}

	/**
	 * Only files with makeType 1 can be refused. They are refused for device type 1, for a device
	 * whose capacity sets cannotDeleteLockVideo, or in the nicedvr app mode. With a null device,
	 * every file is deletable.
	 */
	public final boolean canDelete(RemoteFile file)
	{
		if (file.makeType == 1)
		{
			if (device != null)
			{
				// 这些设备上锁定的文件不能删除
				if (device.devType == 1
						|| device.capacity.cannotDeleteLockVideo == 1
						|| DalterexSDK.appMode == AppMode.nicedvr)
				{
					return false;
				}
			}
		}

		return true;
	}
	
	@Override
	public void showDeleteDialog()
	{
		CommonDialog dialog = DialogFactory.createTwoButtonDialog(this, getString(R.string.comm_confirm_delete),
			"DO_VIDEO_DLG");

		dialog.setConfirmText(getString(R.string.comm_btn_delete));
		dialog.setConfirmColor(R.color.color_front_warn);

		dialog.setOnConfirmListener((v) ->
		{
			dialog.dismiss();

			// currentIndex can point past the end once the list has shrunk; in that case a tip
			// says the file is already deleted.
			if (currentIndex < playUrls.size())
			{
				LoadingDialog loadingDlg = LoadingDialog.create(this, getString(R.string.comm_wait_simple),
               Boolean.TRUE);
				loadingDlg.show(RemoteVideoPlayerActivity.this, 10);

				stopAllPlayViews();

				DeleteRemoteVideoTask deleteTask = new DeleteRemoteVideoTask(this, loadingDlg);
				deleteTask.execute();
			} else
			{
				showTip(R.string.album_con_deleted_file);
			}
		});

		dialog.show(this);
	}

	@Override
	public String getThumbnailPath(int pos)
	{
		return videoList.get(pos).getThumbnailLocalPath();
	}
	
	/**
	 * Clears the shared tmpDownFileList and refills it with only this video. initData also reads
	 * that list, so after this call it no longer holds the album list.
	 */
	public final void openDownloadPage(RemoteVideo video)
	{
		stopAllPlayViews();
		Intent intent = new Intent(this, FileDownloadActivity.class);
		Bundle bundle = new Bundle();
		albumService.remoteResService.tmpDownFileList.clear();
		albumService.remoteResService.tmpDownFileList.add(video);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void openEditor()
	{
		stopAllPlayViews();
		// Casting localFile to VVideo assumes a downloaded file; updateBottomMenu only shows the
		// edit buttons for downloaded, non-audio files.
		VVideo video = (VVideo) videoList.get(currentIndex).localFile;
		Intent intent = new Intent(this, VideoEditActivity.class);
		intent.putExtra("key_src_video_path", video.getLocalUrl());
		// The duration is multiplied by the long literal 1000L, so the product is computed as a
		// long and cannot overflow int.
		intent.putExtra("key_video_duration", video.getDuration() * 1000L);
		startActivity(intent);
	}

	@Override
	public void shareCurrent() {
      VVideo vVideo = (VVideo) videoList.get(currentIndex).localFile;
      // makeType 10 marks an audio recording, which is shared with the audio share type.
      boolean isAudio = vVideo.getMakeType() == 10;
      ShareHelper.getInstance().share(this, vVideo.getLocalUrl(), isAudio ? ShareHelper.SHARE_TYPE_AUDIO
            : ShareHelper.SHARE_TYPE_VIDEO);
	}
	
	@Override
	public long getFileSize(int pos)
	{
		return videoList.get(pos).fileSize;
	}

	@Override
	public boolean isDownloadedAt(int pos)
	{
		return videoList.get(pos).isDownloaded();
	}

	@Override
	public String formatCreateTime(int position)
	{
		RemoteVideo video = videoList.get(position);
		return timeFormat.format(video.createTime);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId())
		{
			case R.id.file_download_btn_lay:// 下载
			case R.id.landscape_file_download:
			{
				final RemoteVideo vf = videoList.get(currentIndex);
				// A downloaded video only shows a toast. Otherwise the download page opens after
				// storage permission is granted, and a denial clears the static init-grant flag.
				if (vf.isDownloaded())
					showToast(R.string.file_list_item_downloaded);
				else
				{
					PermissionUtils.requestStoragePermission(this, () -> openDownloadPage(vf),
						() -> BaseActivity.isInitGrantStoragePermission = false);
				}
				break;
			}
			case R.id.file_report_file_btn_lay:
			{
				RemoteFile file = videoList.get(currentIndex);
				// Reporting works only for downloaded files. When the saved report JSON is missing
				// or parses to null, an empty ReportInfo supplies the category and remark.
				if (file.isDownloaded())
				{
					VVideo currVideo = (VVideo) file.localFile;
					ReportInfo reportInfo = JsonParser.fromJson(ReportInfo.class,
						PrefStore.getString("reportFileInfo_tagstring", ""));
					if (reportInfo == null)
						reportInfo = new ReportInfo();
					ActivityLauncher.startEditActivity(this, 1,
						currVideo.getLocalUrl(), currVideo.getDuration() * 1000L, reportInfo.category, reportInfo.remark);
				}
				
				break;
			}
			case R.id.iv_res_hit:// 查看回放清晰度提示
			{
				PopupFactory.create(this, R.layout.preview_res_hit,
					R.string.tips_playback_quality_experience).showAsDropDown(resolutionHintView);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Reads currentIndex rather than pos, so it depends on the state the superclass leaves behind.
	 */
	@Override
	public void onPageChanged(int pos)
	{
		super.onPageChanged(pos);

		currentVideo = videoList.get(currentIndex);

		updateBottomMenu(currentVideo);
	}

	/**
	 * Acts only on a downloaded file whose URL still starts with "http" (any case). A second call
	 * therefore does nothing. The map entry is moved from the old key to the local path.
	 */
	public final void replaceWithLocalUrl(int startPos)
	{
		RemoteFile curFile = videoList.get(startPos);
		if (curFile.isDownloaded() && playUrls.get(startPos).toLowerCase().startsWith("http"))
		{
			RemoteVideo rv = videoByUrl.remove(playUrls.get(startPos));
			playUrls.set(startPos, curFile.localFile.getLocalUrl());
			videoByUrl.put(curFile.localFile.getLocalUrl(), rv);
		}
	}

	/**
	 * Edit needs a downloaded non-audio file, share needs a downloaded file, and download shows
	 * only when the file is not downloaded. The landscape delete button also requires landscape
	 * orientation. The result of canDelete is stored in the inherited deletable field.
	 */
	public void updateBottomMenu(final RemoteFile file)
	{
		if (file == null)
			return;

		Logger.w(TAG, "updateBottomMenu img:" + file.remoteUrl);

		boolean downloaded = file.isDownloaded();
		boolean audioFile = file.makeType == 10;

		editBtn.setVisibility(downloaded && !audioFile ? View.VISIBLE : View.GONE);
		landscapeEditBtn.setVisibility(downloaded && !audioFile ? View.VISIBLE : View.GONE);
		
		shareBtn.setVisibility(downloaded ? View.VISIBLE : View.GONE);
      landscapeShareBtn.setVisibility(downloaded ? View.VISIBLE : View.GONE);
      
      downloadBtn.setVisibility(downloaded ? View.GONE : View.VISIBLE);
      landscapeDownloadBtn.setVisibility(downloaded ? View.GONE : View.VISIBLE);

      deletable = canDelete(file);

      deleteBtn.setVisibility(deletable ? View.VISIBLE : View.GONE);
      landscapeDeleteBtn.setVisibility(deletable && isLandscape() ? View.VISIBLE: View.GONE);

		// 隐藏录音文件的这些 按钮
		ViewUtils.setVisible(!audioFile, reportBtn,
         this.landscapeReportBtn);

		thumbAdapter.notifyDataSetChanged();
	}

	/**
	 * Controls the resolution hint. It is false without a device and outside three specific app
	 * modes. Device type 10 depends on capacity playbackType 1 or 2; any other type qualifies only
	 * if it is 8 or 7.
	 */
	@Override
	public boolean isDeviceSupported()
	{
		if (device == null)
			return false;

		if (DalterexSDK.appMode != AppMode.Viidure && DalterexSDK.appMode != AppMode.papago
				&& DalterexSDK.appMode != AppMode.gosafe)
			return false;

		if (device.devType == 10)
			return device.capacity.playbackType == 2 || device.capacity.playbackType == 1;
		else
			return device.devType == 8 || device.devType == 7;
	}

	@Override
	public void initViews()
	{
		super.initViews();

		// Falls back to videoList here in case onPageChanged has not run yet.
		if (currentVideo == null)
			currentVideo = videoList.get(currentIndex);

		// 初始化分辨率提示
		ViewUtils.setVisible(isDeviceSupported(), resolutionHintView);

		// 绑定事件处理
		landscapeDownloadBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		resolutionHintView.setOnClickListener(this);
	}

	@Override
	public void onBack()
	{
		// For API type 7 the device is told to stop playback on the calling thread before the
		// activity closes.
		if (device != null && device.devApiType == 7)
		{
			PlaybackControl.stopPlayback();
		}
		finish();
	}

	@Override
	public void initData()
	{
		Bundle extras = getIntent().getExtras();
		List<RemoteFile> freshList = albumService.remoteResService.tmpDownFileList;
		videoList = new ArrayList<RemoteVideo>(freshList.size());
		for (RemoteFile rf : freshList)
			videoList.add((RemoteVideo) rf);
		
		videoByUrl = new HashMap<String, RemoteVideo>();
		
		playUrls = new ArrayList<String>(videoList.size());
		
		// The saved position is clamped to the last index: img_pos 5 with 3 videos gives 2. An
		// empty list gives -1.
		currentIndex = extras.getInt("img_pos", 0);
		currentIndex = Math.min(currentIndex, videoList.size() - 1);
		startIndex = currentIndex;
		extras.getInt("from_where", 0);

		device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
		deviceRouter = DalterexSDK.getModule(CameraService.class).deviceRouter;

		// 生成回放地址列表
		if (device != null && deviceRouter != null && videoList.size() > 0)
		{
			buildPlayList();

			Logger.w(TAG, "prepare data:" + videoList.size());
		}
	}
	
	/**
	 * Clears and rebuilds both playUrls and videoByUrl from videoList. One PlaybackUrlInfo holding
	 * the device IP and HTTP port is reused for every entry. Two videos with the same URL share
	 * one map key, with the later one winning, while both stay in playUrls.
	 */
	public final void buildPlayList()
	{
		playUrls.clear();
		videoByUrl.clear();

		PlaybackUrlInfo urlInfo = new PlaybackUrlInfo();
		urlInfo.host = device.ipAddrStr;
		urlInfo.port = NetConst.HTTP_PORT;

		for (RemoteVideo rv : videoList)
		{
			String playUrl;
			if (rv.isDownloaded())
			{
				// 如果是下载的视频就 播放下载好的视频
				playUrl = rv.localFile.getLocalUrl();
			} 
			else
			{
				playUrl = deviceRouter.getPlayBackFileUrl(device, urlInfo, rv);
			}
			videoByUrl.put(playUrl, rv);
			playUrls.add(playUrl);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the value is already in place while the superclass creates
		// the activity.
		playSource = 1;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		// Skipped when finish has already stopped the views.
		if (!exiting)
			stopAllPlayViews();
		
		super.onDestroy();
		
		EventBusMgr.getInstance().unregister(this);

		if (device != null)
		{
			// For API type 7 the device is told to stop playback on a background task, because
			// onDestroy runs on the UI thread.
			if (device.devApiType == 7)
			{
				new Task(" GoPlusCmd.stopPlayback")
				{
					@Override
					public void vrun()
					{
						PlaybackControl.stopPlayback();
					}
				}.start();
			}
		}
	}

	@Override
	public void finish()
	{
		// Stops every page before the exiting flag is set, so onDestroy knows not to repeat the
		// stop.
		stopAllPlayViews();
		
		exiting = true;
		super.finish();
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveAlbumMsg(AlbumEBusMsg msg)
	{
		// Messages that arrive after the page is destroyed are ignored.
		if (isPageDestroyed())
			return;
		
		Logger.w(TAG, "[[eventBus]], new msg received:" + msg.msgId);
		
		if (msg.msgId == 197636
				&& currentVideo != null)
		{
			// A VTrack built from the current URL is compared with the message parameter, so a
			// track is reloaded only when it belongs to the video on screen.
			VTrack vTrack = new VTrack(currentVideo.remoteUrl);
			if (vTrack.equals(msg.param))
			{
				showPlayView(isPlayViewVisible());
				((AbsPlayView) currentPlayView).reloadTrack();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(CameraEBusMsg msg)
	{
		Logger.w(TAG, "[[eventBus]], new msg received:" + msg.msgId);
		
		// This message id closes the player with a disconnect toast.
		if (msg.msgId == 263426)
		{
			showToast(R.string.comm_msg_camera_disconnect);
			finish();
		}
	}

	/**
	 * Stops only direct pager children that are AbsPlayView instances. It does nothing before the
	 * pager exists.
	 */
	private void stopAllPlayViews()
	{
		if (viewPager == null)
			return;

		int childCount = viewPager.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View childView = viewPager.getChildAt(i);
			if (childView != null && childView instanceof AbsPlayView)
			{
				((AbsPlayView) childView).stopPlay();

				Logger.w(TAG, "stop PlayTextureView :" + i);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		EventBusMgr.getInstance().register(this);
	}

	/**
	 * Static accessors that give outside callers the activity's live fields and collections; each
	 * returns the field itself, not a copy.
	 */
	public static RemoteVideo getCurrentVideo(RemoteVideoPlayerActivity activity)
	{
		return activity.currentVideo;
	}

	public static Device getDevice(RemoteVideoPlayerActivity activity)
	{
		return activity.device;
	}

	public static int getCurrentIndex(RemoteVideoPlayerActivity activity)
	{
		return activity.currentIndex;
	}

	public static List<String> getUrlList(RemoteVideoPlayerActivity activity)
	{
		return activity.playUrls;
	}

	public static HashMap<String, RemoteVideo> getVideoByUrlMap(RemoteVideoPlayerActivity activity)
	{
		return activity.videoByUrl;
	}

	public static AlbumService getAlbum(RemoteVideoPlayerActivity activity)
	{
		return activity.albumService;
	}

	public static AlbumService getAlbumService(RemoteVideoPlayerActivity activity)
	{
		return activity.albumService;
	}

	/**
	 * Rebuilds both URL structures from the current videoList through buildPlayList.
	 */
	public static void invokeBuildPlayList(RemoteVideoPlayerActivity activity)
	{
		activity.buildPlayList();
	}
}
