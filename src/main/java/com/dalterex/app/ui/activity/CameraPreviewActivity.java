/*
 * Live preview screen for one connected camera. It chooses a rendering surface and player settings
 * from the device's decoder type, starts the stream on resume and stops it on pause. Button
 * handlers (onAction*) share one busy flag, canOperate: each handler checks it, clears it, and its
 * task's post step sets it back. Commands that need the stream paused are wrapped in
 * stopLive/startLive, which are synchronized and guarded by isLiving so repeated calls are
 * harmless. Device events arrive over EventBus on the main thread, and uiHandler messages 1 to 4
 * drive the record clock, preview retry, OSD clock and popup dismissal. onCreate must run
 * bindViews before initPreviewPlayer, because the player is built on the surface and previewType
 * that bindViews picks.
 */
package com.dalterex.app.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.generalplus.ffmpegLib.ffmpegWrapper;
import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.RecordInfo;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;
import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;
import com.dalterex.app.ui.widget.dialogs.MyLoadingView;
import com.dalterex.app.ui.widget.imageview.RecycledImageView;
import com.dalterex.app.ui.widget.sport.views.VerticalPanelView;
import com.dalterex.libs.player.EventHandler;

import lib.shared.app.core.AppRuntime;
import lib.shared.app.core.device.command.ApiCaller;
import app.device.oem.OemUtils;
import app.device.util.SocUtils;
import app.camera.command.OptionMatcher;
import lib.shared.app.core.device.support.soc.protocol.ProtocolMatcher;
import lib.shared.app.core.device.support.soc.radar.RadarModeHelper;
import lib.shared.app.core.device.support.soc.radar.RadarStatus;
import app.camera.jielirouter.DeviceManager;
import lib.shared.app.core.player.PlayerFactory;
import lib.shared.app.core.player.gps.live.LiveGpsChecker;
import app.shared.main.core.data.prefs.PrefStore;
import lib.shared.app.core.util.SizeMatcher;
import lib.shared.app.core.util.TextFlags;
import app.util.TimeUtils;
import app.util.StringUtils;
import app.helper.DimenUtils;
import app.helper.StorageTips;
import lib.shared.app.ui.manage.ActivityStack;
import lib.shared.app.ui.manage.LabelTranslator;
import app.task.SwitchLiveModeTask;
import lib.shared.app.ui.preview.presenter.PreviewPresenter;
import lib.common.app.ui.widget.dialog.LoadingDialog;
import app.widget.popup.PopupFactory;
import lib.shared.common.media.display.ScreenUtils;
import lib.shared.common.media.jieli.JieliManager;
import lib.shared.common.media.player.AbsPlayer;
import lib.shared.common.media.player.BufferedPlayer;
import common.net.message.Response;
import app.core.util.Logger;
import lib.shared.common.util.base.RecTimer;
import sdk.common.util.Task;
import app.core.util.ThreadUtils;
import app.shared.common.base.util.ViewUtils;
import app.core.common.base.util.task.BaseTask;

import generalplus.com.GPCamLib.CamWrapper;

import java.text.SimpleDateFormat;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播预览界面
 */
public class CameraPreviewActivity extends AbsPlayerUiActivity<PreviewPresenter> {
    /**
     * Retry limit for onPlayerError. With the default of 5, five failures in a row each schedule a
     * retry, and the sixth shows the error text instead. onPlayerOutput resets the count.
     */
    public static int maxRetryCount = 5;
    public VerticalPanelView sportPanel;
    public View noSportPanel;
    public ImageView micVerView;
    public ImageView micHorView;
    public ImageView recordVerView;
    public ImageView recordHorView;
    public ImageView recordSportView;
    public ImageView mirrorVerView;
    public View mirrorLayoutHor;
    public ImageView snapshotThumbView;
    public ImageView switchCameraHorView;
    public ImageView switchCameraVerView;
    public ViewGroup snapshotLayoutHor;
    public ImageView snapshotProgressHor;
    public ViewGroup snapshotLayoutVer;
    public ImageView snapshotProgressVer;
    public ViewGroup snapshotLayoutSport;
    public ImageView snapshotProgressSport;
    public ViewGroup osdLayout;
    public TextView osdDateText;
    public ImageView recProgressHor;
    public ImageView recProgressVer;
    public ImageView recProgressSport;
    public View recordStatusLayout;
    public TextView recTitleText;
    public TextView recDurationText;
    /**
     * Ticks once a second while recording and the device reports duration. Null means no timer
     * runs: updateRecordStatusUi creates it, and both a stop of recording and onPause cancel it
     * and set it back to null.
     */
    public RecTimer recTimer;
    public ImageView recNormalStatusView;
    public ImageView recSensorStatusView;
    public SoundPool soundPool;
    public PreviewPresenter previewPresenter;
    public AbsPlayer player;
    public CameraService cameraService;
    public Device device;
    public RelativeLayout actionbarLayoutHor;
    public View resHitView;
    public PopupWindow resHitPopup;
    public RelativeLayout mediaLayout;
    public LinearLayout surfaceLayout;
    /**
     * Mirror state saved for the non-front camera. onActionSwitchCamera writes it back to the
     * player when that camera is selected again, because switching to the front camera resets the
     * player mirror.
     */
    public boolean rearMirrorStatus;
    public RelativeLayout loadingLayout;
    public SurfaceView surfaceView;
    public GLSurfaceView glSurfaceView;
    public TextureView textureView;
    public RecycledImageView thumbImageView;
    public LinearLayout snapshotRecLayoutHor;
    public TextView resWarnText;
    public TextView playErrInfoText;
    /**
     * Pattern for the on-screen date, refreshed once a second by message 3 in handleMsg.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Busy flag for the whole page. Every user action returns with a "please wait" toast while it
     * is false. onResume clears it until the stream has been started.
     */
    public boolean canOperate = true;
    /**
     * Stays -1 until initPreviewPlayer loads the sample. onDestroy unloads it again.
     */
    public int snapshotSoundId = -1;
    /**
     * True until the first onResume task finishes. Only that first resume logs on to the device,
     * closes the RTSP demuxer and may show the resolution hint popup.
     */
    public boolean isFirstLoad = true;
    /**
     * Set while this page's own mic command runs, so the mic-state event (589830) does not
     * overwrite the icon that was flipped ahead of time.
     */
    public boolean isMicSwitching = false;
    /**
     * Landscape-only chrome state. A tap on the surface flips it, and updateOrientationLayout
     * forces it to false on entering landscape.
     */
    public boolean actionBarVisible = true;
    /**
     * True only when the device supports the sport panel and the screen is in portrait. It is
     * recomputed in initPreviewPlayer, onResume and for some device messages, and it decides
     * whether the landscape-named switch-camera and mic buttons also show in portrait.
     */
    public boolean isMultiCamVisible = false;
    /**
     * Overwritten in bindViews from SocUtils.getDecoderType. 8 selects the GL surface, 10 and 12
     * the TextureView, and any other value the SurfaceView; initPreviewPlayer makes the same
     * choice.
     */
    public int previewType = 9;
    public int retryCount = 0;
    /**
     * Guards startLive and stopLive so a second start or stop is skipped. onPlayerError clears it
     * directly so the retry's startLive is not ignored.
     */
    public boolean isLiving = false;
    /**
     * False for grouped camera models. It controls whether the cached preview bitmap is shown as a
     * placeholder while the stream is stopped or loading.
     */
    public boolean showCachedPreview = true;

    /**
     * Returns false and shows a tip when StorageTips returns a non-empty message for the device.
     * Callers must release canOperate themselves: toggleRecord and switchWorkMode do so, and
     * onActionSnapshot and onActionLockVideo call it before taking the flag.
     */
    public final boolean checkDeviceReady() {
        String alertMsg = StorageTips.getPreviewSdcardErrorText(this, device);
        if (!TextUtils.isEmpty(alertMsg)) {
            // display alert ui
            showTip(alertMsg);
            return false;
        }

        return true;
    }

    /**
     * Order of priority: photo mode (curWorkMode 0) wins, then video recording, then audio
     * recording, then the idle text, which depends on the app mode. For example, recording with
     * audio recording also on gives msg_recording; photo mode gives msg_photo_mode even while
     * recording.
     */
    public final int getRecordStatusText(boolean isRecording, boolean isAudioRecording) {
        if (this.cameraService.curWorkMode == 0) {
            return R.string.msg_photo_mode;
        } else if (isRecording) {
            return R.string.msg_recording;
        } else if (isAudioRecording) {
            return R.string.msg_audio_record;
        } else if (DalterexSDK.appMode == AppMode.aiguozhe) {
            return R.string.msg_preview;
        } else {
            return R.string.comm_msg_rec_unrec;
        }
    }

    /**
     * Needs bindViews to have run, because it reads previewType and the bound views. It builds the
     * player on the chosen surface and sets its buffering for the device. It then creates the
     * presenter before updateOrientationLayout, so that the presenter's resize sees the laid-out
     * size.
     */
    public final void initPreviewPlayer() {
        showCachedPreview = !OemUtils.isGroupedCameraModel(this.device);
        TextView titleText = (TextView) findViewById(R.id.tv_title_hor);
        titleText.setText(device.deviceName);
        TextView verText = (TextView) findViewById(R.id.tv_title_ver);
        verText.setText(device.deviceName);

        // snapshot sound
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // Up to three streams, so shutter sounds from quick taps can overlap instead of cutting
        // each other off.
        this.soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(audioAttributes)
                .build();
        // SoundPool loads samples in the background, so the id is valid at once, but a play call
        // made before loading finishes may be silent.
        this.snapshotSoundId = soundPool.load(this, R.raw.snapshot, 1);

        boolean isSnapshotSupported = SocUtils.isSnapshotSupported(device, true);
        snapshotLayoutHor.setVisibility(isSnapshotSupported ? View.VISIBLE : View.GONE);
        snapshotLayoutVer.setVisibility(isSnapshotSupported ? View.VISIBLE : View.GONE);
        snapshotLayoutSport.setVisibility(isSnapshotSupported ? View.VISIBLE : View.GONE);

        // Sport panel only in portrait. In landscape the normal controls panel (noSportPanel) is
        // used instead.
        if (AppRuntime.getInstance().featureMatcher.match(device).supportsSportPanel() && isPortrait()) {
            isMultiCamVisible = true;
        } else
            isMultiCamVisible = false;
        sportPanel.setVisibility(isMultiCamVisible ? View.VISIBLE : View.GONE);
        noSportPanel.setVisibility(isMultiCamVisible ? View.GONE : View.VISIBLE);

        // With the sport panel showing in portrait, the landscape-named switch-camera and mic
        // buttons are shown according to camera count and mic support, not according to
        // orientation.
        if (isMultiCamVisible && !isLandscape()) {
            switchCameraHorView.setVisibility(device.params.getCamCount(device) > 1 ? View.VISIBLE : View.GONE);
            micHorView.setVisibility(OemUtils.isVoiceMicSupported(device) ? View.VISIBLE : View.GONE);
        }

        // GL path: the player renders on the GLSurfaceView that bindViews gave a renderer. None of
        // the buffer settings below apply to this branch.
        if (8 == this.previewType) {
            this.player = PlayerFactory.create(glSurfaceView, this, 8);
            CamWrapper.getComWrapperInstance().GPCamSendGetSetPIP(0);
            glSurfaceView.setZOrderMediaOverlay(true);
        } else {
            // The TextureView draws inside the normal view hierarchy, so only the SurfaceView
            // needs setZOrderMediaOverlay to stay above other surfaces.
            boolean useTextureView = (12 == this.previewType) || (10 == this.previewType);

            if (!useTextureView)
                surfaceView.setZOrderMediaOverlay(true);

            this.player = PlayerFactory.create(useTextureView ? textureView : surfaceView, this, this.previewType);
            player.displayMode = 0;
            // Stream transport and scaling flags come from device capability checks. tcpMode is
            // the inverse of isPreviewEnabled.
            player.tcpMode = !SocUtils.isPreviewEnabled(device);
            player.keepAspect = SocUtils.isNotFhV2Firmware(device);
            player.bufferEnabled = true;
            player.autoScale = SocUtils.isAutoScaleEnabled();
            player.textOverlay = SocUtils.isXmTextModel(device);
            player.setLargeBuffer(SocUtils.isLargeBufferPreview(device));

            // Buffer tiers, checked in order. Blocked media gets a cache range of 8,4 and
            // 1,500,000 bytes; max-large-buffer devices get 24,6 and 2,000,000 bytes; devType 8
            // gets 8,4 and 1,500,000 bytes; everything else gets 6,3 and the default size. The
            // casts need PlayerFactory to return a BufferedPlayer for every preview type other
            // than 8.
            if (SocUtils.isMediaBlocked(device)) {
                ((BufferedPlayer) player).setCacheRange(8, 4);
                ((BufferedPlayer) player).setBufferSize(1500000);
            } else {
                if (SocUtils.isMaxLargeBufferPreview(device)) {
                    ((BufferedPlayer) player).setCacheRange(24, 6);
                    ((BufferedPlayer) player).setBufferSize(2000000);
                    player.bufferEnabled = true;
                } else {
                    if (device.devType == 8) {
                        ((BufferedPlayer) player).setCacheRange(8, 4);
                        ((BufferedPlayer) player).setBufferSize(1500000);
                        player.bufferEnabled = true;
                    } else {
                        ((BufferedPlayer) player).setCacheRange(6, 3);
                    }
                }
            }

            // For devType 4 on a JieliManager player, the player's stream client is handed to the
            // DeviceManager singleton, so both use the same client.
            if (player instanceof JieliManager && device.devType == 4) {
                DeviceManager.getInstance().streamClient = ((JieliManager) player).getStreamClient();
            }

            // Legacy devices get lowDelay, on top of the buffer settings chosen above.
            if (SocUtils.isLegacyEnabled(device)) {
                player.lowDelay = true;
            }
        }

        // set presenter
        this.previewPresenter = new PreviewPresenter(this, this.player, this);

        // Besides sizing the media area, this refreshes the record UI, battery, SD tip and album
        // guide, so those need the views bound above.
        updateOrientationLayout();
        // A tap toggles the overlay chrome only in landscape. In portrait the controls sit outside
        // the video, and a tap does nothing.
        surfaceLayout.setOnClickListener(view -> {
            if (isLandscape()) {
                actionBarVisible = !actionBarVisible;
                setActionBarVisible(actionBarVisible);
            }
        });
    }

    /**
     * Binds views and picks the rendering surface from the decoder type, so previewType is fixed
     * here before initPreviewPlayer reads it. Initial visibility follows device capability and
     * orientation. onResume, updateOrientationLayout and device events correct it later.
     */
    public final void bindViews() {
        mediaLayout = (RelativeLayout) findViewById(R.id.rl_media_layout);
        surfaceLayout = (LinearLayout) findViewById(R.id.ll_surface_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_media_loading_layout);
        playErrInfoText = (TextView) findViewById(R.id.play_err_info);
        ((MyLoadingView) findViewById(R.id.wait_progress)).setTextVisibility(View.GONE);

        // surface view
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        textureView = (TextureView) findViewById(R.id.texture_surface_view);
        // Exactly one of the three surfaces becomes visible. The other two keep their layout
        // visibility.
        previewType = SocUtils.getDecoderType(device);
        if (8 == previewType) {
            glSurfaceView.setVisibility(View.VISIBLE);
            // GLSurfaceView requires the EGL client version to be set before setRenderer, and
            // allows a renderer to be set only once. The shared ffmpegWrapper instance is the
            // renderer.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(ffmpegWrapper.getInstance());
        } else if (12 == previewType || 10 == previewType) {
            textureView.setVisibility(View.VISIBLE);
        } else {
            surfaceView.setVisibility(View.VISIBLE);
        }

        thumbImageView = (RecycledImageView) findViewById(R.id.iv_surface_thumb);
        snapshotRecLayoutHor = (LinearLayout) findViewById(R.id.iv_snapshot_rec_hor);

        // warn tip
        resWarnText = (TextView) findViewById(R.id.preview_res_warn_txt);
        resWarnText.setVisibility(OemUtils.isResWarnNeeded(device) ? View.VISIBLE : View.GONE);

        noSportPanel = findViewById(R.id.no_sport_panel);

        // button for landscape and portrait mode.
        micVerView = (ImageView) findViewById(R.id.iv_mic_ver);
        micHorView = (ImageView) findViewById(R.id.iv_mic_hor);

        recordVerView = (ImageView) findViewById(R.id.iv_record_ver);
        recordHorView = (ImageView) findViewById(R.id.iv_record_hor);
        recordSportView = (ImageView) findViewById(R.id.iv_record_sport);
        snapshotThumbView = (ImageView) findViewById(R.id.iv_snapshot_thumb);
        switchCameraHorView = (ImageView) findViewById(R.id.switch_camera_btn_hor);
        switchCameraVerView = (ImageView) findViewById(R.id.switch_camera_btn_ver);
        // Hidden when there is at most one camera. onResume, refreshCamCount and message 589833
        // can show it again once the count changes.
        if (device.params.getCamCount(device) <= 1) {
            switchCameraHorView.setVisibility(View.GONE);
            switchCameraVerView.setVisibility(View.GONE);
        }

        mirrorVerView = (ImageView) findViewById(R.id.iv_mirror_ver);
        mirrorLayoutHor = findViewById(R.id.iv_mirror_ly_hor);
        // When mirroring is supported, only the mirror button for the current orientation is
        // shown.
        mirrorLayoutHor.setVisibility(SocUtils.isMirrorSupported(device) && isLandscape() ? View.VISIBLE : View.GONE);
        mirrorVerView.setVisibility(SocUtils.isMirrorSupported(device) && !isLandscape() ? View.VISIBLE : View.GONE);

        micVerView.setVisibility(OemUtils.isVoiceMicSupported(device) && !isLandscape() ? View.VISIBLE : View.GONE);
        micHorView.setVisibility(OemUtils.isVoiceMicSupported(device) && isLandscape() ? View.VISIBLE : View.GONE);

        snapshotLayoutHor = (ViewGroup) findViewById(R.id.layout_snapshot_hor);
        snapshotProgressHor = (ImageView) findViewById(R.id.iv_snapshot_progress_hor);
        snapshotLayoutVer = (ViewGroup) findViewById(R.id.layout_snapshot_ver);
        snapshotProgressVer = (ImageView) findViewById(R.id.iv_snapshot_progress_ver);
        snapshotLayoutSport = (ViewGroup) findViewById(R.id.iv_snapshot_sport);
        snapshotProgressSport = (ImageView) findViewById(R.id.iv_snapshot_progress_sport);

        osdLayout = (ViewGroup) findViewById(R.id.preview_osd_ly);
        osdDateText = (TextView) findViewById(R.id.preview_osd_date_txt);

        recProgressHor = (ImageView) findViewById(R.id.iv_rec_progress_hor);
        recProgressVer = (ImageView) findViewById(R.id.iv_rec_progress_ver);
        recProgressSport = (ImageView) findViewById(R.id.iv_rec_progress_sport);

        recordStatusLayout = findViewById(R.id.record_status_layout);
        recNormalStatusView = (ImageView) findViewById(R.id.iv_record_normal_status);
        recSensorStatusView = (ImageView) findViewById(R.id.iv_record_sensor_status);
        // Takes its starting value from recordInfo. Lock results and device messages 264449 and
        // 264450 update it later.
        recSensorStatusView.setVisibility(device.recordInfo.isSensorRecOn ? View.VISIBLE : View.GONE);
        recTitleText = (TextView) findViewById(R.id.tv_rec_title);
        recDurationText = (TextView) findViewById(R.id.tv_rec_duration);

        // Devices without record control lose the record button in both orientations, together
        // with its divider.
        if (!AppRuntime.getInstance().featureMatcher.match(device).supportsRecordControl()) {
            findViewById(R.id.layout_rec_hor).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver_line).setVisibility(View.GONE);
        }

        actionbarLayoutHor = (RelativeLayout) findViewById(R.id.acitonbar_layout_hor);

        // Lock buttons are shown in all three layouts (portrait, landscape, sport) or in none.
        if (OemUtils.canLockVideo(device)) {
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_rec_ver_line2).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_lock_sport).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.GONE);
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver_line2).setVisibility(View.GONE);
            findViewById(R.id.iv_lock_sport).setVisibility(View.GONE);
        }

        // Grouped camera models get the live-mode button. Otherwise, for a listed set of app
        // modes, the resolution hint button is bound; resHitView stays null in every other case,
        // and onResume checks for that before showing the popup.
        if (OemUtils.isGroupedCameraModel(device)) {
            findViewById(R.id.iv_live_mode_ver).setVisibility(View.VISIBLE);
        } else if (OemUtils.isAppModeIn(AppMode.Viidure, AppMode.papago,
                AppMode.gosafe, AppMode.gocam)) {
            resHitView = findViewById(R.id.iv_res_hit);
            resHitView.setVisibility(View.VISIBLE);
        }

        // Audio-record button only for file-only devices. setActionBarVisible controls the
        // landscape copy.
        ViewUtils.setVisible(OemUtils.isFileOnlyDevice(device), findViewById(R.id.iv_audio_record));
    }

    /**
     * Shows or hides the landscape overlay. The capability checks still apply, so visible=true
     * never shows a mic, mirror, switch-camera or audio button the device lacks.
     */
    public final void setActionBarVisible(boolean visible) {
        setSystemUiVisible(visible);
        actionbarLayoutHor.setVisibility(visible ? View.VISIBLE : View.GONE);
        snapshotRecLayoutHor.setVisibility(visible ? View.VISIBLE : View.GONE);
        micHorView.setVisibility(OemUtils.isVoiceMicSupported(device) && visible
                ? View.VISIBLE : View.GONE);

        mirrorLayoutHor.setVisibility(SocUtils.isMirrorSupported(device) && visible ? View.VISIBLE : View.GONE);
        // The switch-camera button is not touched for single-camera devices, so bindViews keeps it
        // hidden.
        if (device.params.getCamCount(device) > 1) {
            switchCameraHorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        ViewUtils.setVisible(OemUtils.isFileOnlyDevice(device) && visible,
                findViewById(R.id.iv_audio_record_hor));
    }

    /**
     * Plays at full volume on both channels, priority 0, no loop, normal rate. It is called before
     * the snapshot command runs.
     */
    public final void playSnapshotSound() {
        soundPool.play(snapshotSoundId, 1, 1, 0, 0, 1);
    }

    /**
     * Mirrors the rear camera on the device when its rearMirror param is known (not -1), sending
     * the flipped value 1 or 0. For one specific device.sp value the stream is stopped around the
     * command, and the loading layer shows until onPlayerOutput hides it. Any non-zero result,
     * including the -1 returned for an unknown param, falls back to flipping the image in the
     * player. onActionMirror has already cleared canOperate.
     */
    public final void toggleRearMirror() {
        boolean needStopPreivew = (device.params.rearMirror != -1)
                && "HUAXIN".equalsIgnoreCase(device.sp);
        if (needStopPreivew) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        new BaseTask<Object, Response>() {
            @Override
            public Response doInBackground(Object v) {
                if (device.params.rearMirror != -1) {
                    // need stop preview first.
                    if (needStopPreivew) {
                        stopLive();
                    }
                    Response ret = cameraService.cmdSender.setRearMirror(
                            device, device.params.rearMirror == 0 ? 1 : 0);
                    if (needStopPreivew) {
                        startLive();
                    }

                    return ret;
                }
                return new Response(-1);
            }

            @Override
            public void onPostExecute(Response ret) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                // Fallback for failure or no device support: mirror locally and remember that
                // state for onActionSwitchCamera.
                if (ret.code != 0) {
                    player.toggleMirror();
                    rearMirrorStatus = player.mirrored;
                    Logger.warn(TAG, "rearMirrorStatus2 = " + rearMirrorStatus);
                }
                canOperate = true;
            }
        }.execute();
    }

    /**
     * Called from record-status event 264449. It logs and then refreshes only the record widgets,
     * not the SD tip.
     */
    public final void updateRecStatus() {
        Logger.warn(TAG, "--updateRecStatus--");
        updateRecordStatusUi();
    }

    /**
     * Prepares the device and then leaves for an album. isRemote=true opens the device album (tab
     * 0); false opens the download page for the file tagged on the snapshot thumbnail.
     * needSwitchCard first selects storage targetCardIndex, and on result -13 the recording and
     * stream that were stopped are restored and the page stays.
     */
    public final void stopRecordThenOpenAlbum(boolean isRemote, boolean needSwitchCard, int targetCardIndex) {
        canOperate = false;

        // 1.disable rec & snapshot & switch btn
        device.recordInfo.uiHistoryStatus = device.recordInfo.isStarted ? RecordInfo.REC_ON : RecordInfo.REC_OFF;

        // 2.show progress anim
        waitDialog = LoadingDialog.create(this,
                getString(R.string.comm_wait_simple), Boolean.TRUE);
        waitDialog.showWithTimeout(this, 10);
        // Marks a record command as in progress. The record-status event handler checks recordInfo
        // through isIgnoreWhenOperating before refreshing.
        device.recordInfo.isOperating = true;

        // 3.do each work separately
        new BaseTask<Object, Integer>() {
            public boolean recStopped = false;
            public boolean previewStopped = false;

            @Override
            public Integer doInBackground(Object v) {
                int ret = 0;
                // The order depends on the device type. devType 7 stops recording before the
                // stream; the others stop audio recording, then the stream, then recording. ret
                // holds the record-stop code, and the card switch below overwrites it.
                if (device.devType == 7) {
                    if (device.recordInfo.isStarted) {
                        ret = cameraService.cmdSender.setMediaRecordStatus(device, false).code;
                        if (ret == 0)
                            recStopped = true;
                        else Logger.error(TAG, "into album stop rec failed.");
                    }
                    if (SocUtils.needStopPreviewBeforeLeave(device)) {
                        Logger.warn(TAG, "into album stop preview first.");
                        stopLive();
                        previewStopped = true;
                    }
                } else {
                    if (device.params.audioRecord == 1 && OemUtils.needStopAudioRecord(device)) {
                        cameraService.cmdSender.setAudioRecord(device, false);
                    }

                    if (SocUtils.needStopPreviewBeforeLeave(device)) {
                        Logger.warn(TAG, "into album stop preview first.");
                        stopLive();
                        previewStopped = true;
                    }
                    if (device.recordInfo.isStarted) {
                        ret = cameraService.cmdSender.setMediaRecordStatus(device, false).code;
                        if (ret == 0)
                            recStopped = true;
                        else Logger.error(TAG, "into album stop rec failed.");
                    }
                }

                // Only a remote album with several storages selects a card. The result returned is
                // then the selection code, and only -13 triggers the rollback and the tip.
                if (isRemote && needSwitchCard) {
                    ret = cameraService.cmdSender.setSelectSdCard(
                            cameraService.curConnectedDevice, targetCardIndex).code;
                    if (ret == -13) {
                        // restore it in failure case!
                        if (recStopped) {
                            cameraService.cmdSender.setMediaRecordStatus(device, true);
                            device.recordInfo.uiHistoryStatus = RecordInfo.REC_UI_HISTORY_STATUS_INIT;
                        }

                        if (previewStopped) {
                            startLive();
                        }
                    }
                }

                return ret;
            }

            @Override
            public void onPostExecute(Integer result) {
                if (isDestroyed() || isFinishing()) {
                    device.recordInfo.isOperating = false;
                    return;
                }

                // Result -13 with a card switch: show the storage tip, clear uiHistoryStatus so
                // the page is usable again, and stay here.
                if (result == -13 && needSwitchCard) {
                    showTip(getString(R.string.storage_con_dev_sdcard_format_unplugin));
                    device.recordInfo.uiHistoryStatus = RecordInfo.REC_UI_HISTORY_STATUS_INIT;
                } else {
                    // whether to open remote or local album?
                    if (!isRemote) {
                        AlbumService albumService =
                                DalterexSDK.getModule(AlbumService.class);
                        // The thumbnail's tag is a RemoteFile after a snapshot whose command
                        // returned one. It becomes the single entry of the temporary download
                        // list. Any other tag opens album tab 1.
                        if (snapshotThumbView.getTag() instanceof RemoteFile) {
                            RemoteFile remoteFile =
                                    (RemoteFile) snapshotThumbView.getTag();
                            remoteFile.datetime = getString(R.string.just_now);
                            albumService.remoteResService.tmpDownFileList.clear();
                            albumService.remoteResService.tmpDownFileList.add(remoteFile);
                            Intent downIntent = new Intent(CameraPreviewActivity.this, FileDownloadActivity.class);
                            Bundle remoteMediaArgument = new Bundle();
                            downIntent.putExtras(remoteMediaArgument);
                            startActivity(downIntent);
                        } else { // for exceptional case.
                            Intent downIntent = new Intent(CameraPreviewActivity.this, CameraAlbumActivity.class);
                            downIntent.putExtra("index_tab", 1);
                            startActivity(downIntent);
                        }

                    } else {
                        Intent albumIntent = new Intent(
                                CameraPreviewActivity.this, CameraAlbumActivity.class);
                        albumIntent.putExtra("index_tab", 0);
                        startActivity(albumIntent);
                    }

                    if (recStopped) {
                        showToast(R.string.comm_msg_rec_off_success);
                    }
                }

                // cancel UI progress
                waitDialog.dismiss();
                canOperate = true;
                device.recordInfo.isOperating = false;
            }
        }.execute();
    }

    /**
     * Restarts the stream through the presenter on a background task, guarded by canOperate. It
     * calls presenter.restartLive directly, so isLiving is left unchanged.
     */
    public final synchronized void restartPreview() {
        if (!canOperate) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        canOperate = false;
        loadingLayout.setVisibility(View.VISIBLE);

        // do in backgroud.
        new BaseTask<Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object v) {
                previewPresenter.restartLive(device);
                return Boolean.TRUE;
            }

            @Override
            public void onPostExecute(Boolean ret) {
                loadingLayout.setVisibility(View.GONE);
                canOperate = true;
            }
        }.execute();
    }

    /**
     * Caller must already have cleared canOperate. Starting a recording requires checkDeviceReady;
     * stopping one is always allowed. A spinner runs on whichever record button was tapped, and
     * the command asks for the opposite of recordInfo.isStarted.
     */
    public final void toggleRecord(final View recButton) {
        if (!device.recordInfo.isStarted && !checkDeviceReady()) {
            // already display alert msg!
            canOperate = true;
            return;
        }

        // Only the three known record buttons get a spinner. The post step clears the sport
        // spinner for any other view.
        if (recButton.getId() == R.id.iv_record_hor) {
            Animation recordProgressAnim = AnimationUtils.loadAnimation(
                    this, R.anim.rotate_forever);
            recordProgressAnim.setInterpolator(new LinearInterpolator());
            recProgressHor.setAnimation(recordProgressAnim);
            recProgressHor.setVisibility(View.VISIBLE);
        } else if (recButton.getId() == R.id.iv_record_ver) {
            Animation recordProgressAnim = AnimationUtils.loadAnimation(
                    this, R.anim.rotate_forever);
            recordProgressAnim.setInterpolator(new LinearInterpolator());
            recProgressVer.setAnimation(recordProgressAnim);
            recProgressVer.setVisibility(View.VISIBLE);
        } else if (recButton.getId() == R.id.iv_record_sport) {
            Animation recordProgressAnim = AnimationUtils.loadAnimation(
                    this, R.anim.rotate_forever);
            recordProgressAnim.setInterpolator(new LinearInterpolator());
            recProgressSport.setAnimation(recordProgressAnim);
            recProgressSport.setVisibility(View.VISIBLE);
        }

        // Some devices must stop the stream during the record command. The loading layer covers
        // the frozen image until onPlayerOutput hides it.
        final boolean stopPreviewFirst = SocUtils.needStopPreviewForRecord(device);
        if (stopPreviewFirst) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        new BaseTask<Object, Response>() {
            public boolean wasStopped = false;

            @Override
            public Response doInBackground(Object v) {
                device.recordInfo.isOperating = true;

                if (stopPreviewFirst) {
                    stopLive();
                    wasStopped = true;
                }

                if (device.params.audioRecord == 1 && OemUtils.needStopAudioRecord(device)) {
                    cameraService.cmdSender.setAudioRecord(device, false);
                }

                Response ret = cameraService.cmdSender.setMediaRecordStatus(
                        device, !device.recordInfo.isStarted);

                // devApiType 3 waits one second after the record command before the stream is
                // restarted.
                if (device.devApiType == 3) {
                    ThreadUtils.sleep(1000L);
                }

                if (wasStopped) {
                    startLive();
                }
                return ret;
            }

            @Override
            public void onPostExecute(Response ret) {
                if (isDestroyed() || isFinishing()) {
                    device.recordInfo.isOperating = false;
                    return;
                }

                // Result handling: code 0 refreshes the UI with a toast reading isStarted after
                // the command; 8199 gets its own failure text; devType 7 without an SD card gets
                // the SD error; other failures get a generic toast. devType 4 shows no toast on
                // success or generic failure.
                if (ret.code == 0) {
                    if (device.devType != 4) {
                        showToast(device.recordInfo.isStarted ? R.string.comm_msg_rec_on_success :
                                R.string.comm_msg_rec_off_success);
                        refreshRecordUi();
                    }
                } else if (ret.code == 8199) {
                    showToast(R.string.comm_msg_rec_on_emr_failed);
                    if (device.devType == 1
                            || device.devType == 4) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                } else if (device.devType == 7 &&
                        RadarStatus.isNoSdCard) {
                    showToast(R.string.preview_lable_sdcard_error);
                } else if (device.devType != 4) {
                    // fail case
                    showToast(R.string.comm_msg_rec_on_failed);
                }
                if (recButton.getId() == R.id.iv_record_hor) {
                    recProgressHor.clearAnimation();
                    recProgressHor.setVisibility(View.GONE);
                } else if (recButton.getId() == R.id.iv_record_ver) {
                    recProgressVer.clearAnimation();
                    recProgressVer.setVisibility(View.GONE);
                } else {
                    recProgressSport.clearAnimation();
                    recProgressSport.setVisibility(View.GONE);
                }
                // add sync limit for record operation.
                new Task("clean_isAllowedOptionMenu") {
                    @Override
                    public void vrun() {
                        ThreadUtils.sleep(1000L);
                        canOperate = true;
                        device.recordInfo.isOperating = false;
                    }
                }.start();
            }
        }.execute();
    }

    /**
     * Runs only when takeSnapshot tagged the thumbnail Boolean.TRUE, meaning a frame was set on
     * it. The thumbnail starts at the full surface size and shrinks to its own size, pivoting at
     * its bottom-left corner (x 0, y 1). In portrait it also slides up from the video area.
     */
    public final void animateSnapshotThumb(RemoteFile remoteFile) {
        if (null == snapshotThumbView.getTag() ||
                !((Boolean) snapshotThumbView.getTag())) {
            return;
        }
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(isPortrait() ? 350L : 200L);
        int oriThumbWidth = snapshotThumbView.getWidth();
        int oriThumbHeight = snapshotThumbView.getHeight();
        // A view that was never laid out reports 0, so an 88x49 dp size is assumed. At density 3
        // that is 264x147 px.
        if (0 == oriThumbWidth || 0 == oriThumbHeight) {
            oriThumbWidth = DimenUtils.dp2px(this, 88.0F);
            oriThumbHeight = DimenUtils.dp2px(this, 49.0F);
        }
        if (isPortrait()) {
            View topView = findViewById(R.id.acitonbar_layout_ver);
            // Gap below the video as a ratio of surface height. Root 2000, surface 608 and top bar
            // 150 give (2000-608-150)/608 ≈ 2.04. Because the animation is RELATIVE_TO_SELF, the
            // start offset is -2.04 times the thumbnail's own height.
            float transH = (findViewById(R.id.root_view).getHeight() -
                    surfaceLayout.getHeight() - topView.getHeight()) * 1.0F / surfaceLayout.getHeight();

            final TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, -transH,
                    Animation.RELATIVE_TO_SELF, 0.0F);
            animationSet.addAnimation(ta);
        }

        // Starting scale factors. A 1080x608 surface over a 264x147 thumbnail gives about 4.09 and
        // 4.14, shrinking to 1.0.
        final float widthT = surfaceLayout.getWidth() * 1.0F / oriThumbWidth;
        final float heightT = surfaceLayout.getHeight() * 1.0F / oriThumbHeight;

        final ScaleAnimation scaleAnimation =
                new ScaleAnimation(
                        widthT, 1.0F,
                        heightT, 1.0F,
                        Animation.RELATIVE_TO_SELF, 0.0F,
                        Animation.RELATIVE_TO_SELF, 1.0F);
        scaleAnimation.setDuration(isPortrait() ? 350L : 200L);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // display snapshot thumb view
        snapshotThumbView.setTag(remoteFile);
        // The tag now holds the RemoteFile, or null, for onActionGotoAlbum and
        // stopRecordThenOpenAlbum. This replaces the Boolean gate checked above.
        snapshotThumbView.setAnimation(animationSet);
        snapshotThumbView.setVisibility(View.VISIBLE);

        // hide the thumb again after 3000 ms.
        new BaseTask<Object, Object>() {
            @Override
            public Object doInBackground(Object v) {
                ThreadUtils.sleep(3000L);
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                snapshotThumbView.setVisibility(View.GONE);
                snapshotThumbView.setTag(null);
            }
        }.execute();
    }

    /**
     * Grabs the current frame first, because the stream may be stopped for the command. A null
     * capture falls back to the service's cached bitmap. The cache is refreshed only while no
     * thumbnail is showing.
     */
    public final void takeSnapshot(final View photoButton) {
        Bitmap bitmap = this.previewPresenter.captureFrame();
        if (null == bitmap) {
            bitmap = cameraService.cachePriviewBitmap;
        } else if (snapshotThumbView.getVisibility() == View.GONE) {
            cameraService.updatePreviewCachedBitmap(bitmap);
        }

        if (photoButton.getId() == R.id.iv_snapshot_hor) {
            Animation snapshotProgressAnim = AnimationUtils.loadAnimation(
                    this, R.anim.rotate_forever);
            snapshotProgressAnim.setInterpolator(new LinearInterpolator());
            snapshotProgressHor.setAnimation(snapshotProgressAnim);
            snapshotProgressHor.setVisibility(View.VISIBLE);
        } else if (photoButton.getId() == R.id.iv_snapshot_ver) {
            Animation snapshotProgressAnim = AnimationUtils.loadAnimation(
                    this, R.anim.rotate_forever);
            snapshotProgressAnim.setInterpolator(new LinearInterpolator());
            snapshotProgressVer.setAnimation(snapshotProgressAnim);
            snapshotProgressVer.setVisibility(View.VISIBLE);
        } else if (photoButton.getId() == R.id.iv_snapshot_sport) {
            Animation snapshotProgressAnim = AnimationUtils.loadAnimation(
                    this, R.anim.rotate_forever);
            snapshotProgressAnim.setInterpolator(new LinearInterpolator());
            snapshotProgressSport.setAnimation(snapshotProgressAnim);
            snapshotProgressSport.setVisibility(View.VISIBLE);
        }

        // Only a hint: for devApiType 1 devices that are not work-mode devices and not recording,
        // a toast appears outside one app mode, and the snapshot still goes ahead.
        if (!device.recordInfo.isStarted && device.devApiType == 1 && !ProtocolMatcher.isWorkModeDevice(device)
                && DalterexSDK.appMode != AppMode.papago) {
            showToast(R.string.comm_msg_rec_when_snapshot);
        }

        // play sound
        playSnapshotSound();

        // The stream is stopped for the photo when the device requires it, or when a grouped
        // camera model is in photo mode (curWorkMode 0).
        final boolean needStopPreview = OemUtils.needStopPreviewForSnapshot(device) ||
                (cameraService.curWorkMode == 0 &&
                        OemUtils.isGroupedCameraModel(device));
        final Bitmap snapshot = bitmap;
        new BaseTask<Object, Response>() {
            @Override
            public Response doInBackground(Object v) {
                if (needStopPreview) {
                    stopLive();
                }

                Response ret = cameraService.takePhoto(device);
                if (needStopPreview) {
                    startLive();
                }
                return ret;
            }

            @Override
            public void onPostExecute(final Response ret) {
                if (isDestroyed() || isFinishing())
                    return;

                // On success the thumbnail is tagged TRUE only when a usable bitmap exists. That
                // tag is what lets animateSnapshotThumb run, and ret.data, when it is a
                // RemoteFile, is passed on for the album link.
                if (ret.code == 0) {
                    showToast(R.string.comm_msg_snapshot_success);

                    if (null != snapshot && !snapshot.isRecycled()) {
                        // avoid loading status image.
                        snapshotThumbView.setVisibility(View.INVISIBLE);
                        // display snapshot thumb
                        snapshotThumbView.setImageBitmap(snapshot);
                        snapshotThumbView.setTag(Boolean.TRUE);
                    } else {
                        snapshotThumbView.setTag(Boolean.FALSE);
                    }

                    // check whether need animation.
                    Object object = ret.data;
                    if (object != null && object instanceof RemoteFile) {
                        animateSnapshotThumb((RemoteFile) object);
                    } else {
                        animateSnapshotThumb(null);
                    }

                    // Work-mode devices and devApiType 5 refresh the record UI, since taking a
                    // photo can change their mode or record state.
                    if (OptionMatcher.isWorkModeDevice(device) ||
                            device.devApiType == 5) {
                        refreshRecordUi();
                    }
                } else {
                    snapshotThumbView.setVisibility(View.GONE);
                }
                if (photoButton.getId() == R.id.iv_snapshot_hor) {
                    snapshotProgressHor.clearAnimation();
                    snapshotProgressHor.setVisibility(View.GONE);
                } else if (photoButton.getId() == R.id.iv_snapshot_ver) {
                    snapshotProgressVer.clearAnimation();
                    snapshotProgressVer.setVisibility(View.GONE);
                } else {
                    snapshotProgressSport.clearAnimation();
                    snapshotProgressSport.setVisibility(View.GONE);
                }
                // Released on failure too, but not when the page is already finishing.
                canOperate = true;
            }
        }.execute();
    }

    /**
     * Synchronized, and isLiving is set before play, so concurrent calls from several background
     * tasks start the stream only once.
     */
    public final synchronized void startLive() {
        if (isLiving) {
            Logger.warn(TAG, "already living.");
            return;
        }

        isLiving = true;
        this.previewPresenter.play(device);
    }

    /**
     * Toggles curWorkMode between photo (0) and video (1), then runs onSwitched on success. Record
     * and snapshot use that to chain their own command. devType 7 keeps the stream running; other
     * devices stop and restart it around the switch. If storage is not ready, the dialog closes
     * and the flag is released at once.
     */
    public final void switchWorkMode(Runnable onSwitched) {
        // The dialog text is picked from the mode before the switch.
        LoadingDialog dialog = LoadingDialog.create(this,
                getString(cameraService.curWorkMode == 0 ? R.string.comm_msg_mode_rec_success
                        : R.string.comm_msg_mode_photo_success), Boolean.TRUE);
        dialog.setNoCancel();
        dialog.showWithTimeout(this, 10);
        if (!checkDeviceReady()) {
            dialog.dismiss();
            canOperate = true;
            return;
        }
        // needStopPreview is false only for devType 7.
        final boolean needStopPreview = device.devType != 7;
        new BaseTask<Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object v) {
                if (needStopPreview) {
                    stopLive();
                }
                boolean switched = cameraService.swithchWorkMode(device,
                        cameraService.curWorkMode == 0 ? 1 : 0);
                if (needStopPreview) {
                    startLive();
                }
                return switched;
            }

            @Override
            public void onPostExecute(Boolean switched) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                dialog.dismiss();
                // A chained record or photo keeps the page busy until its own task ends.
                canOperate = !switched || onSwitched == null;
                // curWorkMode already holds the new mode here, so 0 means the device has just
                // entered photo mode.
                if (switched) {
                    if (cameraService.curWorkMode == 0) {
                        showToast(R.string.comm_msg_mode_photo_success);
                        recTitleText.setText(R.string.msg_photo_mode);
                    } else {
                        showToast(R.string.comm_msg_mode_rec_success);
                    }
                    if (onSwitched != null) {
                        onSwitched.run();
                    }
                    // Mic visibility and icons are refreshed, since the mode switch may change the
                    // device's mic state.
                    micVerView.setVisibility(OemUtils.isVoiceMicSupported(device) && !isLandscape()
                            ? View.VISIBLE : View.GONE);
                    micHorView.setVisibility(!OemUtils.isVoiceMicSupported(device) || !isLandscape()
                            ? View.GONE : View.VISIBLE);
                    micVerView.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1
                            ? R.drawable.mic_on : R.drawable.mic_off));
                    micHorView.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1
                            ? R.drawable.mic_on_w : R.drawable.mic_off_w));
                } else {
                    showToast(R.string.comm_msg_mode_switch_failed);
                }
            }
        }.execute();
    }

    /**
     * Synchronized partner of startLive. It returns early when no stream is running, so callers
     * can stop without checking first.
     */
    public final synchronized void stopLive() {
        if (!isLiving) {
            Logger.warn(TAG, "already not living.");
            return;
        }
        previewPresenter.stop();
        isLiving = false;
    }

    /**
     * A negative battery status hides both battery layouts. Statuses 0 to 5 and 8 each have an
     * icon; any other value keeps the previous icon. Status 5 (charging) hides the percentage and
     * changes the label.
     */
    public final void updateBatteryUi() {
        if (device.status.getBatteryStatus() < 0) {
            findViewById(R.id.ll_battery_layout_ver).setVisibility(View.GONE);
            findViewById(R.id.ll_battery_layout_hor).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.ll_battery_layout_ver).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_battery_layout_hor).setVisibility(View.VISIBLE);
        TextView batteryTextVer = (TextView) findViewById(R.id.tv_camera_battery_ver);
        TextView batteryTextHor = (TextView) findViewById(R.id.tv_camera_battery_hor);
        TextView batteryValueVer = (TextView) findViewById(R.id.tv_camera_battery_value_ver);
        TextView batteryValueHor = (TextView) findViewById(R.id.tv_camera_battery_value_hor);
        ImageView batteryIconVer = (ImageView) findViewById(R.id.iv_camera_battery_ver);
        ImageView batteryIconHor = (ImageView) findViewById(R.id.iv_camera_battery_hor);
        batteryTextVer.setText(R.string.setting_table_name_battery);
        batteryTextHor.setText(R.string.setting_table_name_battery);
        // The percentage text is written only when the device has a battery, but the value views
        // are made visible in any case.
        if (OemUtils.hasBattery(device)) {
            batteryValueVer.setText(device.status.batteryCapactiy + "%");
            batteryValueHor.setText(device.status.batteryCapactiy + "%");
        }
        batteryValueVer.setVisibility(View.VISIBLE);
        batteryValueHor.setVisibility(View.VISIBLE);
        switch (device.status.getBatteryStatus()) {
            case 0:
                batteryIconVer.setImageResource(R.drawable.battery_full_gray);
                batteryIconHor.setImageResource(R.drawable.battery_full_white);
                break;
            case 1:
                batteryIconVer.setImageResource(R.drawable.battery_med_gray);
                batteryIconHor.setImageResource(R.drawable.battery_med_white);
                break;
            case 2:
                batteryIconVer.setImageResource(R.drawable.battery_low_gray);
                batteryIconHor.setImageResource(R.drawable.battery_low_white);
                break;
            case 3:
                batteryIconVer.setImageResource(R.drawable.battery_empty_gray);
                batteryIconHor.setImageResource(R.drawable.battery_empty_white);
                break;
            case 4:
                batteryIconVer.setImageResource(R.drawable.battery_exhausted_red);
                batteryIconHor.setImageResource(R.drawable.battery_exhausted_red);
                break;
            case 5:
                batteryIconVer.setImageResource(R.drawable.battery_charge_green);
                batteryIconHor.setImageResource(R.drawable.battery_charge_green);
                batteryTextVer.setText(R.string.setting_table_name_battery_charging);
                batteryTextHor.setText(R.string.setting_table_name_battery_charging);
                batteryValueVer.setVisibility(View.GONE);
                batteryValueHor.setVisibility(View.GONE);
                break;
            case 8:
                batteryIconVer.setImageResource(R.drawable.battery_high_gray);
                batteryIconHor.setImageResource(R.drawable.battery_high_white);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the bouncing album hint in portrait until the user dismisses it. After 6 s it
     * dismisses itself, which stores the flag. Every call to updateOrientationLayout calls this
     * again.
     */
    public final void showAlbumGuide() {
        // TranslateAnimation from -5 to +5 px run through CycleInterpolator(6): six up-and-down
        // cycles over 6000 ms.
        if (isPortrait() && PrefStore.get("need_guide_into_camera_album_tagboolean", Boolean.TRUE).booleanValue()) {
            Animation animation = new TranslateAnimation(0.0F, 0.0F, -5.0F, 5.0F);
            animation.setInterpolator(new CycleInterpolator(6.0F));
            animation.setDuration(6000L);
            findViewById(R.id.ll_album_guide).setAnimation(animation);
            findViewById(R.id.ll_album_guide).setVisibility(View.VISIBLE);
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    onActionGuideAlbum(findViewById(R.id.ll_album_guide));
                }
            }, 6000L);
        } else {
            findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
        }
    }

    /**
     * Only error types 1 and 2 are handled; any other type returns before anything changes. Each
     * handled error counts toward maxRetryCount and schedules message 2 after 300 ms, which waits
     * another second and calls startLive. Type 2 also turns off the large buffer before retrying.
     */
    @Override
    public void onPlayerError(int errorType) {
        if (errorType != 1 && errorType != 2) {
            return;
        }
        // Cleared here so the retry's startLive is not skipped as "already living".
        isLiving = false;
        // After the limit the loading layer is replaced by the error text, and no more retries are
        // scheduled until onPlayerOutput resets the count.
        if (retryCount >= maxRetryCount) {
            loadingLayout.setVisibility(View.GONE);
            playErrInfoText.setVisibility(View.VISIBLE);
            return;
        }
        retryCount++;
        if (device.devType == 7) {
            // switch between tcp and udp preview before retrying
            RadarStatus.previewMode = RadarStatus.previewMode == 0 ? 1 : 0;
            player.tcpMode = RadarStatus.previewMode == 1;
            Logger.info(TAG, "onPlayerError.isUnsupport, change to udp:" + (RadarStatus.previewMode == 0));
        }
        Logger.info(TAG, "onPlayerError: " + errorType + ", try count :" + retryCount + ", set isLiving :" + isLiving);
        if (errorType == 1) {
            cameraService.isPreviewRunning = false;
            uiHandler.sendEmptyMessageDelayed(2, 300L);
        } else if (errorType == 2) {
            cameraService.isPreviewRunning = false;
            player.setLargeBuffer(false);
            uiHandler.sendEmptyMessageDelayed(2, 300L);
        } else {
            loadingLayout.setVisibility(View.GONE);
            playErrInfoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays out both orientations from isLandscape. In portrait the media area is 16:9 across the
     * short side of the screen; in landscape it fills the screen and the overlay starts hidden.
     * The presenter is resized when it exists, and the record UI, battery and album guide are
     * refreshed afterwards.
     */
    public final void updateOrientationLayout() {
        boolean landscape = isLandscape();
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(this);
        findViewById(R.id.acitonbar_layout_hor).setVisibility(landscape ? View.VISIBLE : View.GONE);
        findViewById(R.id.acitonbar_layout_ver).setVisibility(landscape ? View.GONE : View.VISIBLE);
        snapshotRecLayoutHor.setVisibility(landscape ? View.VISIBLE : View.GONE);
        mirrorLayoutHor.setVisibility(SocUtils.isMirrorSupported(device) && landscape ? View.VISIBLE : View.GONE);
        mirrorVerView.setVisibility(SocUtils.isMirrorSupported(device) && !landscape ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_orientation_ver).setVisibility(landscape ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_orientation_hor).setVisibility(landscape ? View.VISIBLE : View.GONE);
        // In landscape the horizontal switch-camera button shows. In portrait the vertical one
        // shows, unless the sport panel is visible, which uses the horizontal one instead.
        if (device.params.getCamCount(device) > 1) {
            switchCameraHorView.setVisibility(!landscape && !isMultiCamVisible ? View.GONE : View.VISIBLE);
            switchCameraVerView.setVisibility(!landscape && !isMultiCamVisible ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.rl_ctrl_ver).setVisibility(landscape ? View.GONE : View.VISIBLE);
        // The status-bar flag follows the status_bar_black string resource, and it is false in
        // landscape in any case.
        setStatusBar(0, !TextFlags.isTrue(getString(R.string.status_bar_black)) && !landscape);
        RelativeLayout.LayoutParams mediaParams = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        RelativeLayout.LayoutParams recStatusParams = (RelativeLayout.LayoutParams) recordStatusLayout.getLayoutParams();
        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) snapshotThumbView.getLayoutParams();
        if (isPortrait()) {
            // 16:9 preview area in portrait
            mediaParams.width = Math.min(metrics.widthPixels, metrics.heightPixels);
            // Integer math: a 1080 px width gives 1080*9/16 = 607 px (607.5 truncated).
            mediaParams.height = mediaParams.width * 9 / 16;
            recStatusParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dp_8));
            recStatusParams.topMargin = recStatusParams.getMarginStart();
            thumbParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_80);
            micVerView.setVisibility(OemUtils.isVoiceMicSupported(device) ? View.VISIBLE : View.GONE);
            micHorView.setVisibility(isMultiCamVisible && OemUtils.isVoiceMicSupported(device) ? View.VISIBLE : View.GONE);
            sportPanel.setVisibility(isMultiCamVisible ? View.VISIBLE : View.GONE);
            ViewUtils.setVisible(false, findViewById(R.id.iv_audio_record_hor));
        } else {
            // Max and min of the metrics give landscape dimensions even if the metrics are still
            // in portrait order.
            mediaParams.width = Math.max(metrics.widthPixels, metrics.heightPixels);
            mediaParams.height = Math.min(metrics.widthPixels, metrics.heightPixels);
            recStatusParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dp_48));
            recStatusParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_38);
            thumbParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);
            micVerView.setVisibility(View.GONE);
            sportPanel.setVisibility(View.GONE);
            // Entering landscape always starts with the overlay hidden. A tap on the surface
            // brings it back.
            actionBarVisible = false;
            setActionBarVisible(false);
        }
        mediaLayout.setLayoutParams(mediaParams);
        recordStatusLayout.setLayoutParams(recStatusParams);
        snapshotThumbView.setLayoutParams(thumbParams);
        // Null during initPreviewPlayer's first layout only when the presenter is not yet built.
        // initPreviewPlayer builds it before calling this method.
        if (previewPresenter != null) {
            previewPresenter.resize(mediaParams.width, mediaParams.height, isPortrait());
        }
        refreshRecordUi();
        updateBatteryUi();
        showAlbumGuide();
    }

    /**
     * Syncs the record indicator, the duration clock and all record and audio button images with
     * recordInfo. A timer is created only once per recording and only for devices that report
     * duration. It is cancelled as soon as isStarted is false.
     */
    public final void updateRecordStatusUi() {
        recDurationText.setVisibility(View.GONE);
        boolean isStarted = device.recordInfo.isStarted;
        if (isStarted) {
            if (SocUtils.isRecDurationSupported(device)) {
                recDurationText.setVisibility(View.VISIBLE);
                if (this.recTimer == null) {
                    this.recTimer = new RecTimer("rec_duration");
                    this.recTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // sync with the device every 10 seconds, count locally in between
                            if (device.recordInfo.times / 1000L % 10L == 0L) {
                                cameraService.cmdSender.getMediaRecordDuration(device);
                            } else {
                                device.recordInfo.times += 1000L;
                            }
                            // Message 1 makes handleMsg format recordInfo.times into the duration
                            // text on the UI thread.
                            uiHandler.sendEmptyMessage(1);
                        }
                    }, 0L, 1000L);
                }
            }
            // The drawable is assumed to be an AnimationDrawable. Calling stop before start
            // restarts the blink from the first frame.
            AnimationDrawable drawable = (AnimationDrawable) recNormalStatusView.getDrawable();
            drawable.stop();
            drawable.start();
        } else if (this.recTimer != null) {
            if (!this.recTimer.isCanceled()) {
                this.recTimer.cancel();
                recDurationText.setText("--:--");
            }
            this.recTimer = null;
        }
        // In one app mode the blinking icon never shows and the status text is shown instead. Icon
        // and text are always opposites.
        boolean showRecIcon = DalterexSDK.appMode != AppMode.aiguozhe && isStarted;
        ViewUtils.setVisible(showRecIcon, recNormalStatusView);
        ViewUtils.setVisible(!showRecIcon, recTitleText);
        recTitleText.setText(getRecordStatusText(isStarted, device.params.audioRecord == 1));
        recordVerView.setImageDrawable(getDrawable(isStarted ? R.drawable.camer_ic_video_02
                : R.drawable.camer_ic_novideo_02));
        recordHorView.setImageDrawable(getDrawable(isStarted ? R.drawable.camer_ic_video_03
                : R.drawable.camer_ic_novideo_03));
        // The landscape record button is half transparent (127 of 255) while not recording.
        recordHorView.setImageAlpha(isStarted ? 255 : 127);
        recordSportView.setImageDrawable(getDrawable(isStarted ? R.drawable.camer_icon_video_01
                : R.drawable.camer_ic_novideo_01));
        ViewUtils.setSelected(device.params.audioRecord == 1, findViewById(R.id.iv_audio_record),
                findViewById(R.id.iv_audio_record_hor));
        ViewUtils.setVisible(device.params.audioRecord == 1, findViewById(R.id.iv_audio_record_status));
    }

    public final void refreshRecordUi() {
        updateRecordStatusUi();
        updateSdcardTip();
    }

    /**
     * Shows the SD card error text for the current orientation only. The text is updated only when
     * it is non-empty; otherwise both views are just hidden.
     */
    public final void updateSdcardTip() {
        TextView sdcardTipHor = (TextView) findViewById(R.id.tv_sdcard_hor);
        TextView sdcardTipVer = (TextView) findViewById(R.id.tv_sdcard_ver);
        String alertMsg = StorageTips.getPreviewSdcardErrorText(this, device);
        ViewUtils.setVisible(!TextUtils.isEmpty(alertMsg) && isLandscape(), sdcardTipHor);
        ViewUtils.setVisible(!TextUtils.isEmpty(alertMsg) && !isLandscape(), sdcardTipVer);
        if (!TextUtils.isEmpty(alertMsg)) {
            sdcardTipHor.setText(alertMsg);
            sdcardTipVer.setText(alertMsg);
        }
    }

    /**
     * First frame decoded: the retry count is reset. A frame of a specific size may be cropped. A
     * pending resume-recording request is carried out. The cache bitmap is refreshed. 200 ms later
     * the placeholder, loading and error views are hidden and the OSD clock starts.
     */
    @Override
    public void onPlayerOutput() {
        retryCount = 0;
        Logger.info(TAG, "onPlayerOutput...");
        if (SocUtils.needCropPreview(device)) {
            if (SizeMatcher.matchesCropSize(player.videoWidth, player.videoHeight)) {
                // The crop keeps x 0 to 720 and y 60 to 465, a 720x405 region, which is exactly
                // 16:9 (720/405 = 16/9).
                player.setCropRect(new Rect(0, 60, 720, 465));
                player.autoScale = false;
            }
        }
        RecordInfo recordInfo = device.recordInfo;
        // canOperate is forced true first because onActionRecord refuses while it is false. The
        // button passed matches the current orientation.
        if (recordInfo.goPlusResumeRecord) {
            canOperate = true;
            recordInfo.goPlusResumeRecord = false;
            Logger.info(TAG, "goPlusResumeRecord...");
            onActionRecord(isLandscape() ? recordHorView : recordVerView);
        }
        Bitmap bitmap = previewPresenter.captureFrame();
        if (bitmap != null && snapshotThumbView.getVisibility() == View.GONE) {
            cameraService.updatePreviewCachedBitmap(bitmap);
        }
        // Message 3 starts the OSD clock; handleMsg sends it again every second while the preview
        // is active.
        runDelayed(() -> {
            thumbImageView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            playErrInfoText.setVisibility(View.GONE);
            if (OemUtils.isOsdEnabled(device)) {
                osdLayout.setVisibility(View.VISIBLE);
                uiHandler.sendEmptyMessage(3);
            } else {
                osdLayout.setVisibility(View.GONE);
            }
        }, 200L);
    }

    /**
     * Queries all config values and then re-evaluates the camera-count buttons. The response
     * itself is not read; the visibility uses device.params.getCamCount after the call. onResume
     * uses this for devType 1.
     */
    public final void refreshCamCount() {
        new BaseTask<Object, Response>() {
            @Override
            public Response doInBackground(Object v) {
                return ApiCaller.getConfig(device, AbsApi.Config_All_Items_Value);
            }

            @Override
            public void onPostExecute(Response ret) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (device.params.getCamCount(device) <= 1) {
                    switchCameraHorView.setVisibility(View.GONE);
                    switchCameraVerView.setVisibility(View.GONE);
                } else {
                    switchCameraHorView.setVisibility(isLandscape() || isMultiCamVisible
                            ? View.VISIBLE : View.GONE);
                    switchCameraVerView.setVisibility(!isLandscape() ? View.VISIBLE : View.GONE);
                }
            }
        }.execute();
    }

    @Override
    public void onPlayerEnd(String fileName) {
        Logger.info(TAG, "onPlayerEnd.fileName: " + fileName);
    }

    /**
     * Buffering shows the loading layer, except on devices that stop their stream before leaving
     * the page.
     */
    @Override
    public void onPlayerBuffering(int cache) {
        if (!SocUtils.needStopPreviewBeforeLeave(device)) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        Logger.info(TAG, "onPlayerBuffering.cache: " + cache);
    }

    /**
     * The stream is stopped through stopLive first so isLiving stays in step before the base class
     * handles the stop.
     */
    @Override
    public void onStopPlay() {
        stopLive();
        super.onStopPlay();
    }

    /**
     * Toggles audio-only recording from the state read before the task starts. Devices that need
     * it stop video recording first. A one-second wait comes before the result is shown, and the
     * flag and isOperating are released only if the page is still alive.
     */
    public void onActionAudioRecord(View view) {
        if (!canOperate) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        showWaitDialog(10);
        canOperate = false;
        final boolean wasAudioRecording = device.params.audioRecord == 1;
        new BaseTask<Object, Response>("switchAudioRecord") {
            @Override
            public Response doInBackground(Object v) {
                device.recordInfo.isOperating = true;
                if (device.recordInfo.isStarted && OemUtils.needStopRecForAudioRecord(device)) {
                    cameraService.cmdSender.setMediaRecordStatus(device, false);
                }
                Response ret = cameraService.cmdSender.setAudioRecord(device, !wasAudioRecording);
                ThreadUtils.sleep(1000L);
                return ret;
            }

            @Override
            public void onPostExecute(Response ret) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (ret.isSuccess()) {
                    updateRecordStatusUi();
                } else {
                    showToast(R.string.comm_msg_set_failed);
                }
                dismissWaitDialog();
                canOperate = true;
                device.recordInfo.isOperating = false;
            }
        }.execute();
    }

    /**
     * Requires a free page and an INIT history state. Missing or broken storage ends with a toast
     * for most device types and app modes; the remaining ones continue to the album anyway.
     * devType 8 must stop recording first. With several storages the user may pick one before
     * stopRecordThenOpenAlbum runs.
     */
    public void onActionGotoAlbum(View view) {
        if (canOperate && device.recordInfo.uiHistoryStatus == RecordInfo.REC_UI_HISTORY_STATUS_INIT) {
            boolean hasMultiStorage = device.params.hasMultiStorage();
            if (device.status.isTFUnPlugin() && !hasMultiStorage) {
                showToast(R.string.storage_con_dev_sdcard_format_unplugin);
                return;
            }
            if (!device.status.isStorageCanWork()) {
                if (device.status.isTFExpNeedFormat()) {
                    showToast(R.string.comm_lable_sdcard_exp);
                } else {
                    showToast(R.string.preview_lable_sdcard_error);
                }
                // Storage errors stop here for devType 8 and a listed set of app modes, and below
                // for devApiType 1 or 4 and devType 7. Every other device continues with a broken
                // card.
                int devType = device.devType;
                if (devType == 8 || DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam
                        || DalterexSDK.appMode == AppMode.gosafe) {
                    return;
                }
                int devApiType = device.devApiType;
                if (devApiType == 1 || devType == 7 || devApiType == 4) {
                    return;
                }
            }
            if (findViewById(R.id.ll_album_guide).getVisibility() == View.VISIBLE) {
                onActionGuideAlbum(null);
            }
            if (device.devType == 8 && device.recordInfo.isStarted) {
                showTip(getString(R.string.comm_msg_rec_stop_first));
                return;
            }
            // Only onActionSnapshotThumb passes the thumbnail view, so every other caller means
            // the device album.
            boolean isRemote = view != snapshotThumbView;
            // Storages whose status is not 2 are counted as usable. [1,1] shows the picker; [1,2]
            // selects index 0 directly. With none usable, index 0 is still sent, because
            // lastAvailableIndex starts at 0.
            if (isRemote && hasMultiStorage) {
                int availableCount = 0;
                int lastAvailableIndex = 0;
                for (int i = 0; i < device.params.storageList.size(); i++) {
                    if (device.params.storageList.get(i).getStatus(device) != 2) {
                        availableCount++;
                        lastAvailableIndex = i;
                    }
                }
                if (availableCount > 1) {
                    String[] labels = new String[device.params.sdcardLabels.length];
                    for (int i = 0; i < device.params.sdcardLabels.length; i++) {
                        labels[i] = LabelTranslator.translate(device.params.sdcardLabels[i]);
                    }
                    // The picker's index is passed straight on as the card index, so the labels
                    // must be in storageList order.
                    new BottomSelectDialog(this, (dialog, list, index) -> {
                        dialog.dismiss();
                        stopRecordThenOpenAlbum(true, true, index);
                    }, -1, labels).showDialog();
                    return;
                }
                stopRecordThenOpenAlbum(true, true, lastAvailableIndex);
            } else {
                stopRecordThenOpenAlbum(isRemote, false, -1);
            }
            return;
        }
        showToast(R.string.comm_wait_simple);
    }

    /**
     * Same gate as the album. It records the history state, which blocks the other handlers until
     * onResume. Devices that must stop the stream before leaving also stop audio recording, stop
     * recording on devType 7, and are set to work mode 1 before the settings page opens.
     */
    public void onActionGotoSetting(View view) {
        if (canOperate && device.recordInfo.uiHistoryStatus == RecordInfo.REC_UI_HISTORY_STATUS_INIT) {
            if (device.devType == 8 && device.recordInfo.isStarted) {
                showTip(getString(R.string.comm_msg_rec_stop_first));
                return;
            }
            canOperate = false;
            device.recordInfo.uiHistoryStatus = device.recordInfo.isStarted ? RecordInfo.REC_ON : RecordInfo.REC_OFF;
            if (SocUtils.needStopPreviewBeforeLeave(device)) {
                waitDialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), Boolean.TRUE);
                waitDialog.showWithTimeout(this, 10);
                new BaseTask<Object, Boolean>("stop_preview_icatch") {
                    @Override
                    public Boolean doInBackground(Object v) {
                        if (device.params.audioRecord == 1 && OemUtils.needStopAudioRecord(device)) {
                            cameraService.cmdSender.setAudioRecord(device, false);
                        }
                        if (device.devType == 7) {
                            cameraService.cmdSender.setMediaRecordStatus(device, false);
                        }
                        Logger.warn(TAG, "into setting stop preview first.");
                        stopLive();
                        // Work-mode devices are left in mode 1 (video) when entering settings.
                        if (OptionMatcher.isWorkModeDevice(device) && cameraService.curWorkMode != 1) {
                            cameraService.swithchWorkMode(device, 1);
                        }
                        return Boolean.TRUE;
                    }

                    @Override
                    public void onPostExecute(Boolean ret) {
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        waitDialog.dismiss();
                        if (ret) {
                            startActivity(new Intent(CameraPreviewActivity.this, CameraSettingActivity.class));
                        } else {
                            showToast(R.string.comm_msg_set_failed);
                        }
                        canOperate = true;
                    }
                }.execute();
            } else {
                startActivity(new Intent(this, CameraSettingActivity.class));
                canOperate = true;
            }
            return;
        }
        showToast(R.string.comm_wait_simple);
    }

    public void onActionGuideAlbum(View view) {
        PrefStore.put("need_guide_into_camera_album_tagboolean", Boolean.FALSE);
        findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
    }

    /**
     * Offers live modes for the current work mode: three or two photo options in mode 0, six or
     * four video options in mode 1. Devices with neither list, or any other mode, get no dialog.
     * The selected index and the loading dialog go to SwitchLiveModeTask, which reaches this page
     * through the static accessors below.
     */
    public void onActionLiveModeSwitch(View view) {
        if (!canOperate) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        String[] items = null;
        int curWorkMode = cameraService.curWorkMode;
        if (curWorkMode == 0) {
            if (OemUtils.hasFullLiveModes(device)) {
                items = new String[]{getString(R.string.snapshot_type_1),
                        getString(R.string.snapshot_type_2),
                        getString(R.string.snapshot_type_3)};
            } else if (OemUtils.hasBasicLiveModes(device)) {
                items = new String[]{getString(R.string.snapshot_type_1),
                        getString(R.string.snapshot_type_2)};
            }
        } else if (curWorkMode == 1) {
            if (OemUtils.hasFullLiveModes(device)) {
                items = new String[]{getString(R.string.rec_type_1),
                        getString(R.string.rec_type_2), getString(R.string.rec_type_3),
                        getString(R.string.rec_type_4), getString(R.string.rec_type_5),
                        getString(R.string.rec_type_6)};
            } else if (OemUtils.hasBasicLiveModes(device)) {
                items = new String[]{getString(R.string.rec_type_1),
                        getString(R.string.rec_type_2), getString(R.string.rec_type_3),
                        getString(R.string.rec_type_4)};
            }
        }
        if (items == null) {
            return;
        }
        // The current live-mode index is pre-selected in the dialog. The flag is cleared only
        // after a choice is made.
        new BottomSelectDialog(this, (dialog, list, index) -> {
            dialog.dismiss();
            canOperate = false;
            LoadingDialog loadingDialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), Boolean.TRUE);
            loadingDialog.showWithTimeout(this, 10);
            new SwitchLiveModeTask(this, index, loadingDialog).execute();
        }, cameraService.curLiveModeIndex, items).showDialog();
    }

    /**
     * Checks run in this order: device support, storage, recording running, busy flag. Only the
     * last check takes the flag, so the earlier failures need no cleanup.
     */
    public void onActionLockVideo(View view) {
        if (!OemUtils.canLockVideo(device)) {
            showToast(R.string.comm_dev_unsupport);
            return;
        }
        if (!checkDeviceReady()) {
            return;
        }
        if (!device.recordInfo.isStarted) {
            showToast(R.string.msg_rec_not_start);
            return;
        }
        if (!canOperate) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        canOperate = false;
        waitDialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), Boolean.TRUE);
        waitDialog.showWithTimeout(this, 10);
        new BaseTask<Object, Response>() {
            @Override
            public Response doInBackground(Object v) {
                return cameraService.cmdSender.setLockVideo(device);
            }

            @Override
            public void onPostExecute(Response ret) {
                // The flag and the dialog are released before the page-alive check, so a late
                // result still frees them.
                canOperate = true;
                Dialog dialog = waitDialog;
                if (dialog != null && dialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (ret.code == 0) {
                    recSensorStatusView.setVisibility(device.recordInfo.isSensorRecOn ? View.VISIBLE : View.GONE);
                } else if (ret.code == AbsDevApiSender.CODE_FAILED) {
                    showToast(R.string.comm_msg_video_lock_failed);
                } else {
                    showToast(R.string.comm_msg_video_lock_failed);
                }
            }
        }.execute();
    }

    /**
     * Flips the mic icons before the command runs and flips them back if it fails. When the stream
     * must stop, the last frame, or the cached one, covers the video. Any recording that the
     * switch stopped is started again afterwards.
     */
    public synchronized void onActionMicSwitch(View view) {
        if (canOperate && device.recordInfo.uiHistoryStatus == RecordInfo.REC_UI_HISTORY_STATUS_INIT) {
            // devType 7 allows the switch only while RadarStatus.curMode is 0. devType 8 must stop
            // recording first, except for one specific device.sp value.
            if (device.devType == 7 && RadarStatus.curMode != 0) {
                showToast(R.string.mic_need_switch_to_rec);
                return;
            }
            if (device.devType == 8 && device.recordInfo.isStarted && !OemUtils.isSpIn(device, "GKUVISION")) {
                showTip(getString(R.string.comm_msg_rec_stop_first));
                return;
            }
            final boolean needStopPreview = OemUtils.needStopPreviewForMic(device);
            canOperate = false;
            Bitmap bitmap = previewPresenter.captureFrame();
            if (bitmap == null) {
                bitmap = cameraService.cachePriviewBitmap;
            } else if (snapshotThumbView.getVisibility() == View.GONE) {
                cameraService.updatePreviewCachedBitmap(bitmap);
            }
            if (needStopPreview) {
                if (bitmap != null && !bitmap.isRecycled() && showCachedPreview) {
                    thumbImageView.setVisibility(View.VISIBLE);
                    thumbImageView.setImageBitmap(bitmap);
                }
                loadingLayout.setVisibility(View.VISIBLE);
            }
            final boolean wasRecording = device.recordInfo.isStarted;
            final boolean isMicOn = device.params.voiceMicrophone == 1;
            micVerView.setImageDrawable(ContextCompat.getDrawable(this,
                    isMicOn ? R.drawable.mic_off : R.drawable.mic_on));
            micHorView.setImageDrawable(ContextCompat.getDrawable(this,
                    isMicOn ? R.drawable.mic_off_w : R.drawable.mic_on_w));
            new BaseTask<Object, Response>("switchMic") {
                @Override
                public Response doInBackground(Object v) {
                    isMicSwitching = true;
                    device.recordInfo.isOperating = true;
                    if (wasRecording && OemUtils.needsStopRecordOnMicSwitch(device)) {
                        cameraService.cmdSender.setMediaRecordStatus(device, false);
                    }
                    if (needStopPreview) {
                        stopLive();
                    }
                    // Two app modes pause 200 ms before the mic command.
                    if (DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam) {
                        Logger.warn(TAG, "Acme before set mic, sleep 100ms.");
                        ThreadUtils.sleep(200L);
                    }
                    Response ret = cameraService.cmdSender.setVoiceMicrophone(device, !isMicOn);
                    // restore the record status changed by the mic switch
                    if (wasRecording != device.recordInfo.isStarted) {
                        cameraService.cmdSender.setMediaRecordStatus(device, wasRecording);
                    }
                    if (needStopPreview) {
                        startLive();
                    }
                    // The one-second wait before the post step spaces out repeated mic commands.
                    ThreadUtils.sleep(1000L);
                    return ret;
                }

                @Override
                public void onPostExecute(Response ret) {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    canOperate = true;
                    isMicSwitching = false;
                    device.recordInfo.isOperating = false;
                    if (ret.isSuccess()) {
                        showToast(!isMicOn ? R.string.comm_msg_mic_on_success
                                : R.string.comm_msg_mic_off_success);
                    } else {
                        micVerView.setImageDrawable(ContextCompat.getDrawable(CameraPreviewActivity.this,
                                isMicOn ? R.drawable.mic_on : R.drawable.mic_off));
                        micHorView.setImageDrawable(ContextCompat.getDrawable(CameraPreviewActivity.this,
                                isMicOn ? R.drawable.mic_on_w : R.drawable.mic_off_w));
                        showToast(R.string.comm_msg_set_failed);
                    }
                }
            }.execute();
            return;
        }
        showToast(R.string.comm_wait_simple);
    }

    /**
     * Taps less than 1000 ms apart are ignored. When the second camera is selected (camNumIndex 1)
     * and there are at most two cameras, the device mirrors the picture, and toggleRearMirror
     * releases the flag. Otherwise the player flips the image locally and the state is saved.
     */
    public void onActionMirror(View view) {
        if (ViewUtils.isFastClick(view, 1000L)) {
            return;
        }
        if (!canOperate) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        canOperate = false;
        if (device != null) {
            DeviceParamInfo params = device.params;
            if (params.camNumIndex == 1 && params.getCamCount(device) <= 2) {
                toggleRearMirror();
                return;
            }
        }
        player.toggleMirror();
        rearMirrorStatus = player.mirrored;
        canOperate = true;
        Logger.warn(TAG, "rearMirrorStatus1 = " + rearMirrorStatus);
    }

    public void onActionOrientationSwitch(View view) {
        if (isLandscape()) {
            switchToPortrait();
        } else {
            switchToLandscape();
        }
    }

    /**
     * && binds tighter than ||, so the condition reads (not any work-mode kind and devType != 8)
     * or curWorkMode == 1. Such devices record at once. For example, devType 8 in mode 0 first
     * switches to video and then records through the chained callback.
     */
    public synchronized void onActionRecord(View view) {
        if (canOperate && device.recordInfo.uiHistoryStatus == RecordInfo.REC_UI_HISTORY_STATUS_INIT) {
            canOperate = false;
            if (!OptionMatcher.isWorkModeDevice(device) && !RadarModeHelper.isWorkModeDevice(device)
                    && !ProtocolMatcher.isWorkModeDevice(device)
                    && device.devType != 8 || cameraService.curWorkMode == 1) {
                toggleRecord(view);
            } else {
                switchWorkMode(() -> toggleRecord(view));
            }
            return;
        }
        showToast(R.string.comm_wait_simple);
    }

    public void onActionShowResHit(View view) {
        if (!isPageInvalid()) {
            resHitPopup = PopupFactory.create(this, R.layout.preview_res_hit,
                    R.string.preview_res_warn_txt);
            resHitPopup.showAsDropDown(resHitView);
        }
    }

    /**
     * Same structure as onActionRecord, with photo mode 0 as the target. Audio recording blocks
     * snapshots without a message. The storage and devType 8 checks run before the flag is taken.
     */
    public synchronized void onActionSnapshot(View view) {
        if (!canOperate) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        if (device.params.audioRecord == 1) {
            return;
        }
        if (!checkDeviceReady()) {
            return;
        }
        if (device.devType == 8 && device.recordInfo.isStarted) {
            showTip(getString(R.string.comm_msg_rec_stop_first));
            return;
        }
        canOperate = false;
        if (!OptionMatcher.isWorkModeDevice(device) && !RadarModeHelper.isWorkModeDevice(device)
                && !ProtocolMatcher.isWorkModeDevice(device)
                && device.devType != 8 || cameraService.curWorkMode == 0) {
            takeSnapshot(view);
        } else {
            // Grouped camera models only switch mode without taking the photo. With onSwitched
            // null, switchWorkMode releases the flag itself.
            switchWorkMode(OemUtils.isGroupedCameraModel(device) ? null : () -> takeSnapshot(view));
        }
    }

    /**
     * Passing the thumbnail makes onActionGotoAlbum treat this as the local snapshot and not the
     * device album.
     */
    public void onActionSnapshotThumb(View view) {
        onActionGotoAlbum(snapshotThumbView);
        snapshotThumbView.setVisibility(View.GONE);
    }

    /**
     * Switches camera on the device. The stream is stopped around the switch except for devTypes
     * 1, 7 and 8 and two specific device.sp values. On success the front camera resets the mirror
     * and the other camera gets rearMirrorStatus back. devType 3 waits 3 s; the path without a
     * stop waits 0.5 s.
     */
    public void onActionSwitchCamera(View view) {
        if (!canOperate) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        canOperate = false;
        int devType = device.devType;
        boolean needStopPreview = true;
        if (devType == 1 || devType == 7 || devType == 8 || "BOTAI".equalsIgnoreCase(device.sp)
                || "Yeestek".equalsIgnoreCase(device.sp)) {
            needStopPreview = false;
        }
        if (needStopPreview) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        final boolean stopPreviewFirst = needStopPreview;
        new BaseTask<Object, Integer>("switchCamera") {
            @Override
            public Integer doInBackground(Object v) {
                if (stopPreviewFirst) {
                    stopLive();
                }
                int ret = cameraService.switchCamera(device);
                if (ret == 0) {
                    if (device.params.isViewedFront()) {
                        player.resetMirror();
                    } else {
                        player.mirrored = rearMirrorStatus;
                    }
                }
                if (device.devType == 3) {
                    ThreadUtils.sleep(3000L);
                }
                if (stopPreviewFirst) {
                    startLive();
                } else {
                    ThreadUtils.sleep(500L);
                }
                return ret;
            }

            @Override
            public void onPostExecute(Integer ret) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (ret.intValue() == 0) {
                    mirrorLayoutHor.setVisibility(SocUtils.isMirrorSupported(device) && isLandscape()
                            ? View.VISIBLE : View.GONE);
                    mirrorVerView.setVisibility(!SocUtils.isMirrorSupported(device) || !isPortrait()
                            ? View.GONE : View.VISIBLE);
                }
                canOperate = true;
            }
        }.execute();
    }

    /**
     * Back while busy is refused. In landscape it only returns to portrait. In portrait the stream
     * is stopped in the background under a dialog before the page closes.
     */
    @Override
    public void onBackPressed() {
        if (!canOperate) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        if (isLandscape()) {
            switchToPortrait();
            return;
        }
        final LoadingDialog dialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), Boolean.TRUE);
        dialog.showWithTimeout(this, 10);
        new BaseTask<Object, Boolean>("stop_preview_icath") {
            @Override
            public Boolean doInBackground(Object v) {
                Logger.warn(TAG, "leave page stop preview first.");
                stopLive();
                return Boolean.TRUE;
            }

            @Override
            public void onPostExecute(Boolean ret) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                dialog.dismiss();
                CameraPreviewActivity.super.onBackPressed();
                canOperate = true;
            }
        }.execute();
    }

    /**
     * Rotation is handled here by updateOrientationLayout.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateOrientationLayout();
    }

    /**
     * Order matters: the service and device must exist before bindViews, and bindViews must run
     * before initPreviewPlayer. EventBus registration comes last, so no event arrives before the
     * views exist.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_camera_preview);
        setStatusBar(0, !TextFlags.isTrue(getString(R.string.status_bar_black)));
        sportPanel = (VerticalPanelView) findViewById(R.id.sport_panel);
        sportPanel.setCycleSpeedVisible(View.GONE);
        cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.getStickDevice();
        // Cleared on entry in case an earlier page left a record operation marked as in progress.
        device.recordInfo.isOperating = false;
        bindViews();
        initPreviewPlayer();
        EventBus.getDefault().register(this);
    }

    /**
     * Logs out on a separate thread and drops every pending uiHandler message, so no retry, clock
     * or popup message runs afterwards. It also releases the sound pool and presenter. isArValid
     * goes back to true; the first onResume had set it false.
     */
    @Override
    public void onDestroy() {
        new Task("log_out") {
            @Override
            public void vrun() {
                cameraService.cmdSender.logout(device);
            }
        }.start();
        uiHandler.removeCallbacksAndMessages(null);
        ActivityStack.getInstance().remove(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.unload(snapshotSoundId);
            soundPool.release();
            soundPool = null;
        }
        previewPresenter.release();
        previewPresenter = null;
        cameraService.isArValid = true;
    }

    /**
     * Main-thread handler for device events. Three ids fall through to the sport-panel refresh at
     * the bottom; every other case returns. Nothing runs once the page is finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Logger.warn(TAG, "rev msg1:" + msg.msgId);
        switch (msg.msgId) {
            // Marks the player as failed and closes the page.
            case 263426:
                player.setState(AbsPlayer.State.PLAYER_ERR);
                finish();
                return;
            case 265731:
            case 265736:
            case 589831:
                // refresh the sport panel below
                break;
            case 264449:
                recSensorStatusView.setVisibility(device.recordInfo.isSensorRecOn ? View.VISIBLE : View.GONE);
                // A record-state refresh only in the foreground and when recordInfo does not ask
                // to be ignored. The sensor icon is updated in any case.
                if (isInForeground() && !device.recordInfo.isIgnoreWhenOperating(device)) {
                    updateRecStatus();
                }
                return;
            case 264450: {
                // Carries the sensor-recording flag as a Boolean param.
                Boolean param = (Boolean) msg.param;
                recSensorStatusView.setVisibility(param.booleanValue() ? View.VISIBLE : View.GONE);
                return;
            }
            case 264452:
            case 264453:
            case 264454:
                updateBatteryUi();
                return;
            case 589830:
                // Skipped while this page's own mic command is running, so the icon flipped ahead
                // of time is kept.
                if (isInForeground() && !isMicSwitching) {
                    micVerView.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1
                            ? R.drawable.mic_on : R.drawable.mic_off));
                    micHorView.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1
                            ? R.drawable.mic_on_w : R.drawable.mic_off_w));
                }
                return;
            case 589832:
                updateSdcardTip();
                return;
            case 589833:
                // Restarts the stream once when the device flags that a camera was plugged in,
                // then clears the flag. The camera-count buttons are re-evaluated in every case.
                if (isInForeground() && device.params.camNeedSwitchByPlugin) {
                    restartPreview();
                    device.params.camNeedSwitchByPlugin = false;
                }
                if (device.params.getCamCount(device) > 1) {
                    switchCameraHorView.setVisibility(isLandscape() || isMultiCamVisible ? View.VISIBLE : View.GONE);
                    switchCameraVerView.setVisibility(!isLandscape() ? View.VISIBLE : View.GONE);
                    return;
                }
                switchCameraHorView.setVisibility(View.GONE);
                switchCameraVerView.setVisibility(View.GONE);
                return;
            case 589834:
            case 589835:
                Logger.warn(TAG, "DEVICE_NEED_RESTART_PREVIEW msg come.");
                // The stream restart requires the page to be in the foreground, the stream running
                // and the page free. The task waits 500 ms before restarting.
                if (isInForeground() && isLiving && canOperate) {
                    Logger.warn(TAG, "DEVICE_NEED_RESTART_PREVIEW msg come, do it");
                    canOperate = false;
                    loadingLayout.setVisibility(View.VISIBLE);
                    new BaseTask<Object, Boolean>() {
                        @Override
                        public Boolean doInBackground(Object v) {
                            ThreadUtils.sleep(500L);
                            previewPresenter.restartLive(device);
                            return Boolean.TRUE;
                        }

                        @Override
                        public void onPostExecute(Boolean ret) {
                            loadingLayout.setVisibility(View.GONE);
                            canOperate = true;
                        }
                    }.execute();
                }
                return;
            default:
                return;
        }
        // Same sport-panel rule as initPreviewPlayer and onResume.
        isMultiCamVisible = AppRuntime.getInstance().featureMatcher.match(device).supportsSportPanel() && isPortrait();
        sportPanel.setVisibility(isMultiCamVisible ? View.VISIBLE : View.GONE);
        noSportPanel.setVisibility(isMultiCamVisible ? View.GONE : View.VISIBLE);
        if (!isLandscape()) {
            micHorView.setVisibility(isMultiCamVisible && OemUtils.isVoiceMicSupported(device) ? View.VISIBLE : View.GONE);
            switchCameraHorView.setVisibility(isMultiCamVisible && device.params.getCamCount(device) > 1
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Undoes onResume: pauses GL rendering, detaches the player handler, stops the stream, pauses
     * heartbeats for devType 7, cancels the record clock and pauses GPS with its point list
     * cleared.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (glSurfaceView != null && glSurfaceView.getVisibility() == View.VISIBLE) {
            glSurfaceView.onPause();
        }
        EventHandler.getInstance().removeHandler(previewPresenter.playerHandler);
        // The stream is stopped unless the device was already stopped by the leave handlers (it
        // needs a stop before leaving and is not live). The stop runs on a separate thread after
        // sending live-off.
        if (!SocUtils.needStopPreviewBeforeLeave(device) || isLiving) {
            new Task("onPause_stop_player") {
                @Override
                public void vrun() {
                    ApiCaller.setConfig(device, AbsApi.Media_Start_Live, 0);
                    stopLive();
                }
            }.start();
        }
        if (device.devType == 7) {
            HeartbeatMgr.isPaused = true;
        }
        if (this.recTimer != null) {
            if (!this.recTimer.isCanceled()) {
                this.recTimer.cancel();
                recDurationText.setText("--:--");
            }
            this.recTimer = null;
        }
        HeartbeatMgr.isGpsPaused = true;
        LiveGpsChecker.liveCheckGpsPointList.clear();
    }

    /**
     * Blocks the page until the stream starts, resets the history state so the handlers work again
     * after returning, and shows the cached frame as a placeholder. Only the first load logs on
     * and may query the mic; each resume sends live-on and calls startLive. It then refreshes the
     * record, mic, camera-count and sport-panel views.
     */
    @Override
    public void onResume() {
        super.onResume();
        canOperate = false;
        device.recordInfo.uiHistoryStatus = RecordInfo.REC_UI_HISTORY_STATUS_INIT;
        EventHandler.getInstance().addHandler(previewPresenter.playerHandler);
        ActivityStack.getInstance().add(this);
        HeartbeatMgr.isGpsPaused = false;
        DimenUtils.setupWindow(this);
        if (glSurfaceView != null && glSurfaceView.getVisibility() == View.VISIBLE) {
            glSurfaceView.onResume();
        }
        // The resolution hint popup shows once: 300 ms after the first resume, for a listed set of
        // app modes. Message 4 closes it after 10 s.
        if (resHitView != null && isFirstLoad && OemUtils.isAppModeIn(AppMode.Viidure, AppMode.papago, AppMode.gosafe, AppMode.gocam)
                && PrefStore.get("res_hit_first_tagboolean", Boolean.TRUE).booleanValue()) {
            PrefStore.put("res_hit_first_tagboolean", Boolean.FALSE);
            uiHandler.postDelayed(() -> onActionShowResHit(resHitView), 300L);
            uiHandler.sendEmptyMessageDelayed(4, 10000L);
        }
        Bitmap cachePriviewBitmap = cameraService.cachePriviewBitmap;
        if (cachePriviewBitmap != null && !cachePriviewBitmap.isRecycled() && showCachedPreview) {
            thumbImageView.setVisibility(View.VISIBLE);
            thumbImageView.setImageBitmap(cachePriviewBitmap);
        }
        waitDialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), Boolean.TRUE);
        waitDialog.showWithTimeout(this, 10);
        new BaseTask<Object, Boolean>("start_preview_iCatch") {
            // A voiceMicrophone of -1 triggers the mic query on first load, and the icons are
            // refreshed afterwards.
            public boolean needQueryMic = device.params.voiceMicrophone == -1;

            @Override
            public Boolean doInBackground(Object v) {
                if (isFirstLoad) {
                    cameraService.closeRtspDemuxer();
                    cameraService.isArValid = false;
                    cameraService.cmdSender.logon(device);
                    if (needQueryMic) {
                        cameraService.deviceRouter.queryMicStatus(device);
                    }
                }
                Logger.warn(TAG, "start preview first.");
                ApiCaller.setConfig(device, AbsApi.Media_Start_Live, 1);
                startLive();
                return Boolean.TRUE;
            }

            @Override
            public void onPostExecute(Boolean ret) {
                if (isPageInvalid()) {
                    return;
                }
                isFirstLoad = false;
                waitDialog.dismiss();
                canOperate = true;
                if (needQueryMic) {
                    micVerView.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1
                            ? R.drawable.mic_on : R.drawable.mic_off));
                    micHorView.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1
                            ? R.drawable.mic_on_w : R.drawable.mic_off_w));
                    micVerView.setVisibility(!OemUtils.isVoiceMicSupported(device) || isLandscape()
                            ? View.GONE : View.VISIBLE);
                }
            }
        }.execute();
        refreshRecordUi();
        micVerView.setVisibility(OemUtils.isVoiceMicSupported(device) && !isLandscape() ? View.VISIBLE : View.GONE);
        micHorView.setVisibility(OemUtils.isVoiceMicSupported(device) && isLandscape() ? View.VISIBLE : View.GONE);
        micVerView.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on
                : R.drawable.mic_off));
        micHorView.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on_w
                : R.drawable.mic_off_w));
        if (device.devType == 7) {
            HeartbeatMgr.isPaused = false;
        }
        // devType 1 reads its camera count from the device. Other devices use the params they
        // already hold.
        if (device.devType == 1) {
            refreshCamCount();
        } else if (device.params.getCamCount(device) <= 1) {
            switchCameraHorView.setVisibility(View.GONE);
            switchCameraVerView.setVisibility(View.GONE);
        } else {
            switchCameraHorView.setVisibility(isLandscape() || isMultiCamVisible ? View.VISIBLE : View.GONE);
            switchCameraVerView.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
        }
        isMultiCamVisible = AppRuntime.getInstance().featureMatcher.match(device).supportsSportPanel() && isPortrait();
        sportPanel.setVisibility(isMultiCamVisible ? View.VISIBLE : View.GONE);
        noSportPanel.setVisibility(isMultiCamVisible ? View.GONE : View.VISIBLE);
        if (isMultiCamVisible && !isLandscape()) {
            switchCameraHorView.setVisibility(device.params.getCamCount(device) > 1 ? View.VISIBLE : View.GONE);
            micHorView.setVisibility(!OemUtils.isVoiceMicSupported(device) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Drops the pending popup-dismiss message.
     */
    @Override
    public void onStop() {
        super.onStop();
        uiHandler.removeMessages(4);
    }

    /**
     * Message codes: 1 updates the duration text and is not logged because it fires every second;
     * 2 retries the stream after one second under a dialog; 3 updates the OSD clock and sends
     * itself again after 1000 ms while no error text shows and the preview is active; 4 closes the
     * resolution popup.
     */
    @Override
    public void handleMsg(Message message) {
        super.handleMsg(message);
        if (message.what != 1) {
            Logger.warn(TAG, "handleMsg:" + message.what);
        }
        int what = message.what;
        if (what == 1) {
            recDurationText.setText(StringUtils.formatDuration(device.recordInfo.times));
        } else if (what == 2) {
            // No retry when the preview is not active.
            if (isPreviewActive()) {
                Logger.warn(TAG, "retry toPlayLive");
                canOperate = false;
                waitDialog = LoadingDialog.create(this, getString(R.string.comm_wait_simple), Boolean.TRUE);
                waitDialog.showWithTimeout(this, 10);
                new BaseTask<Object, Boolean>("retry_toPlayLive") {
                    @Override
                    public Boolean doInBackground(Object v) {
                        ThreadUtils.sleep(1000L);
                        startLive();
                        return Boolean.TRUE;
                    }

                    @Override
                    public void onPostExecute(Boolean ret) {
                        if (isPageInvalid()) {
                            return;
                        }
                        waitDialog.dismiss();
                        canOperate = true;
                    }
                }.execute();
            }
        } else if (what == 3) {
            // refresh the osd date every second
            if (playErrInfoText.getVisibility() != View.VISIBLE && isPreviewActive()) {
                osdDateText.setText(dateFormat.format(Long.valueOf(System.currentTimeMillis())));
                uiHandler.sendEmptyMessageDelayed(3, 1000L);
            }
        } else if (what == 4) {
            if (resHitPopup != null) {
                resHitPopup.dismiss();
                resHitPopup = null;
            }
        }
    }

    @Override
    public AbsPlayer getPlayer() {
        return player;
    }

    /**
     * Static accessors for SwitchLiveModeTask.
     */
    public static void stopLiveFor(CameraPreviewActivity activity) {
        // Static entry points let SwitchLiveModeTask stop and restart the stream through the same
        // isLiving guard.
        activity.stopLive();
    }

    public static void startLiveFor(CameraPreviewActivity activity) {
        activity.startLive();
    }

    /**
     * Service and device lookups for SwitchLiveModeTask.
     */
    public static CameraService getCameraService(CameraPreviewActivity activity) {
        return activity.cameraService;
    }

    public static Device getDevice(CameraPreviewActivity activity) {
        return activity.device;
    }

    public static void setCanOperate(CameraPreviewActivity activity, boolean canOperate) {
        // Lets SwitchLiveModeTask release the busy flag that onActionLiveModeSwitch took.
        activity.canOperate = canOperate;
    }

    public static ImageView getMicVerView(CameraPreviewActivity activity) {
        // Icons that SwitchLiveModeTask can update after changing mode.
        return activity.micVerView;
    }

    public static ImageView getMicHorView(CameraPreviewActivity activity) {
        return activity.micHorView;
    }
}
