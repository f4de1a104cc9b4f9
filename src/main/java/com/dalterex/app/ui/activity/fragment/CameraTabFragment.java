/*
 * Drives the camera tab of the main screen. It shows the current "stick" device from CameraService
 * and runs Wi-Fi discovery and connection when asked. Clicks, dialogs and onResume set request
 * flags (isGotoDiscover, needConnect, doToPreview, needGuide), and startConnectFlow consumes them
 * together. That method's BaseTask waits for Wi-Fi, then discovers and connects, and its
 * onWorkDone picks the next screen or help dialog. refreshDeviceView rebuilds the whole card from
 * cameraService.getStickDevice() and is re-run from onStart, EventBus messages, the task callback
 * and the LiveDataBus BLE observers. The EventBus registration from initEvents and the observers
 * added in initView are removed again in onDestroy.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.clj.fastble.data.BleDevice;
import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraGuideActivity;
import com.dalterex.app.ui.activity.CameraListActivity;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.custom.tutk.TutkCameraPreviewActivity;
import com.dalterex.app.ui.widget.dialogs.BottomConnectHelpDialog;
import com.dalterex.app.ui.widget.dialogs.BottomDeviceInfoDialog;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;
import com.dalterex.app.ui.widget.dialogs.CameraGuideDialog;
import com.dalterex.idev.sdk.base.util.LiveDataBus;
import com.dalterex.idev.sdk.refrigerator.RefrigeratorHomeActivity;
import com.dalterex.idev.sdk.refrigerator.model.BleDeviceConnectState;
import com.weapons18.api.W18DVToolApi;

import app.kit.client.base.AppHolder;
import app.device.oem.OemUtils;
import app.kit.client.base.device.support.tool.state.DvToolState;
import app.shared.main.core.data.prefs.PrefStore;
import app.kit.client.base.util.PerfTrace;
import app.kit.client.base.util.TextEllipsize;
import app.util.TimeUtils;
import app.kit.client.ui.connect.ConnectHelper;
import app.kit.client.ui.device.DeviceHelper;
import app.settings.table.SettingTableFactory;
import app.kit.client.ui.flow.tasks.FormatSdcardTask;
import app.kit.client.ui.flow.tasks.GuideCallback;
import app.helper.DialogFactory;
import app.helper.PermissionUtils;
import app.helper.StorageTips;
import app.helper.SysViewUtil;
import app.helper.TextDrawableUtils;
import app.widget.dialog.CommonDialog;
import lib.common.app.ui.widget.dialog.LoadingDialog;
import app.core.util.Logger;
import app.kit.sdk.base.util.ResultCallback;
import app.util.StringUtils;
import app.core.util.ThreadUtils;
import app.shared.common.base.util.ViewUtils;
import app.core.common.base.util.task.BaseTask;
import app.text.link.TipBuilder;

import java.io.File;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * State is kept in public fields shared by the view code, the click handlers, the LiveData
 * observers and the anonymous BaseTask instances, which read and write curDevice and the request
 * flags as well.
 */
public class CameraTabFragment extends BaseTabFragment implements View.OnClickListener {
    public TextView explainView;
    public TextView connButton;
    public ImageView recordIconView;
    public TextView deviceNameView;
    public TextView recordStatusView;
    public TextView modelView;
    public TextView batteryValueView;
    public TextView batteryLabelView;
    public ImageView batteryIconView;
    public TextView sdcardErrorView; //sd卡不存在，或者无法下作, 还有容量不足

    public ImageView brandLogoView;
    public ImageView sloganView;
    /**
     * Set in initView and null before that; refreshDeviceView checks for null and returns early,
     * so a refresh before initView does nothing.
     */
    public CameraService cameraService;
    public ConnectHelper connectHelper;
    /**
     * The device the card describes. Each refreshDeviceView replaces it with the stick device, and
     * it is also set by onResume, the BLE observer and the retry option of the help dialog.
     */
    public Device curDevice;
    /**
     * Static, so its value is shared by every instance of this fragment and outlives any one of
     * them. startConnectFlow reads and clears it, and option 0 of the help dialog restores it.
     */
    public static boolean isGotoDiscover;
    /**
     * needConnect and doToPreview are one-shot requests. startConnectFlow copies and clears them
     * before its task starts. A flag left set when Wi-Fi settings are opened is picked up by the
     * next onResume.
     */
    public boolean needConnect = false;
    public boolean doToPreview = false;
    /**
     * Set only by showAddDeviceDialog(true). After a discovery that finds nothing, it sends the
     * user to CameraGuideActivity instead of the help dialog.
     */
    public boolean needGuide = false;
    public boolean connectEnabled = true; // 连续点击防护
    /**
     * Only the first onResume with no pending request calls autoConnect(false). Later resumes skip
     * it.
     */
    public boolean isFirstResume = true;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        // attachToRoot is false, following the standard inflate contract: the caller adds the
        // returned view to the hierarchy itself.
        return inflater.inflate(R.layout.camera_tab_fragment_layout, root, false);
    }

    @Override
    public void initView() {
        // cameraService and connectHelper must exist before any refresh or connect flow runs. The
        // two observers registered at the end of this method use cameraService too.
        cameraService = DalterexSDK.getModule(CameraService.class);
        connectHelper = new ConnectHelper(activity);
        deviceNameView = (TextView) findView(R.id.tv_camera_name);
        explainView = (TextView) findView(R.id.tv_camera_explain);
        connButton = (TextView) findView(R.id.btn_camera_conn);
        brandLogoView = (ImageView) findView(R.id.iv_camera_brand_logo);
        sloganView = (ImageView) findView(R.id.tv_camera_slogan);
        modelView = (TextView) findView(R.id.tv_camera_model);
        batteryLabelView = (TextView) findView(R.id.tv_camera_battery);
        batteryValueView = (TextView) findView(R.id.tv_camera_battery_value);
        batteryIconView = (ImageView) findView(R.id.iv_camera_battery);
        recordIconView = (ImageView) findView(R.id.iv_record_status);
        recordStatusView = (TextView) findView(R.id.tv_record_status);
        // All of these views route to onClick. iv_device_more and iv_into_device_play are bound
        // later in bindDeviceActions, because they belong to the device card.
        findView(R.id.ll_add_guide).setOnClickListener(this);
        findView(R.id.bar_my_camera).setOnClickListener(this);
        findView(R.id.bar_add_camera).setOnClickListener(this);
        findView(R.id.btn_add_camera).setOnClickListener(this);
        findView(R.id.btn_camera_conn).setOnClickListener(this);
        findView(R.id.tv_camera_help).setOnClickListener(this);
        findView(R.id.tv_title_emtpy).setOnClickListener(this);
        findView(R.id.empty_camera_layout).setOnClickListener(this);
        // observeForever has no lifecycle owner, so LiveData keeps these observers, and calls them
        // even while the fragment is stopped, until onDestroy removes them.
        LiveDataBus.INSTANCE.with("device_name_for_user").observeForever(deviceNameObserver);
        LiveDataBus.INSTANCE.with("ble_device_connect_state").observeForever(bleStateObserver);
    }


    @Override
    public void initEvents() {
        // Must be paired with the unregister in onDestroy. CameraEBusMsg events arrive at
        // onDeviceMsgReceive.
        EventBus.getDefault().register(this);
        final TextView textView = (TextView) findView(R.id.add_camera_help);
        // Links are rendered only when the layout text is non-empty. A tapped link's url is handed
        // to SysViewUtil.sendEmail.
        if (null != textView && !TextUtils.isEmpty(textView.getText().toString())) {
            TipBuilder tipRender = new TipBuilder();
            tipRender.setLinkColor(ContextCompat.getColor(activity, R.color.orange_f29157));
            tipRender.setText(textView.getText().toString());
            tipRender.attachTo(textView);
            //点击邮箱打开邮箱
            tipRender.setOnLinkClickListener((parentView, url) -> {
                SysViewUtil.sendEmail((BaseActivity) getActivity(), url);
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static flag set outside this class. When it is set, this resume clears it and skips all
        // auto-connect logic exactly once.
        if (ConnectHelper.isForUpdateConnentDevWifi) {
            //don't trigger connect action.
            ConnectHelper.isForUpdateConnentDevWifi = false;
        } else {
            //check the device related wifi has connected.
            Device dev = cameraService.getDeviceOfCurWiFi();
            // dev is the saved device matched to the current Wi-Fi. When it is null, only the
            // pending flags decide what happens below.
            if (dev != null) {
                if (dev.isNotConnected()) {
                    this.curDevice = dev;
                    // Devices with devType 11, or that report isOtherLogin, still become curDevice
                    // but are not connected automatically.
                    if (dev.devType != 11 && !dev.isOtherLogin()) {
                        needConnect = true;
                    }
                } else {
                    // An already connected device is reconnected only when
                    // OemUtils.isAlwaysSupported() is true and MainActivity reports a switch to
                    // background since the last resume.
                    boolean isSwitchToBg = OemUtils.isAlwaysSupported();
                    if (isSwitchToBg && MainActivity.isHasSwitchToBg) {
                        //直接启动
                        needConnect = true;
                    }
                }
            }
            // Any pending request, including the static isGotoDiscover, takes priority over
            // autoConnect. For example, returning from Wi-Fi settings with needConnect true starts
            // the flow right away.
            if (isGotoDiscover || needConnect || doToPreview) {
                startConnectFlow();
            } else {
                //判断首次进入
                if (isFirstResume) {
                    isFirstResume = false;
                    connectHelper.autoConnect(false);
                }
            }
        }
        // Cleared on every resume, the skipped branch included, so a background switch counts for
        // the next resume only.
        MainActivity.isHasSwitchToBg = false;//重置
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, so the card already shows the stick device before
        // onResume's connect logic begins.
        refreshDeviceView();
    }

    @Override
    public String getTabTitle() {
        return this.title;
    }

    @Override
    public void onTabHidden() {

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Removing these observers is required, because observeForever would otherwise keep this
        // fragment reachable after destruction.
        LiveDataBus.INSTANCE.with("device_name_for_user").removeObserver(deviceNameObserver);
        LiveDataBus.INSTANCE.with("ble_device_connect_state").removeObserver(bleStateObserver);
    }

    /**
     * goToGuide true runs a discovery first through startConnectFlow and falls back to the guide.
     * goToGuide false opens CameraGuideActivity directly for KEY_ADD_DEV_PAGE. In wolfbox mode a
     * chooser built from R.array.add_dev_type comes first: position 1 opens the refrigerator add
     * screen, and any other position takes the camera path.
     */
    public final void showAddDeviceDialog(boolean goToGuide) {
        if (DalterexSDK.appMode == AppMode.wolfbox) {
            BottomSelectDialog dialog = new BottomSelectDialog((BaseActivity) getContext(), (selectDialog, items, position) -> {
                selectDialog.dismiss();
                if (position == 1) {
                    Intent intent = new Intent(getContext(), RefrigeratorHomeActivity.class);
                    // The locale goes on a static field of the target activity before launch.
                    // ref_is_add is true here, while connectDevice passes false together with the
                    // BSSID and name.
                    RefrigeratorHomeActivity.locale = ConfigMgr.appInfo.curLocale;
                    intent.putExtra("ref_is_add", true);
                    startActivity(intent);
                } else {
                    if (goToGuide) {
                        // Each navigation is gated by SysViewUtil.isAvailable(). When it returns
                        // false, the chooser just closes and nothing starts.
                        if (SysViewUtil.isAvailable()) {
                            needGuide = true;
                            startConnectFlow();
                        }
                    } else {
                        if (SysViewUtil.isAvailable()) {
                            Intent intent = new Intent(activity, CameraGuideActivity.class);
                            activity.startActivityForResult(intent, MainActivity.KEY_ADD_DEV_PAGE);
                        }
                    }
                }
            }, -1, getResources().getStringArray(R.array.add_dev_type));
            dialog.setTitleText(getString(R.string.add_dev_type_title));
            dialog.showDialog();
        } else {
            if (goToGuide) {
                if (SysViewUtil.isAvailable()) {
                    needGuide = true;
                    startConnectFlow();
                }
            } else {
                if (SysViewUtil.isAvailable()) {
                    Intent intent = new Intent(activity, CameraGuideActivity.class);
                    activity.startActivityForResult(intent, MainActivity.KEY_ADD_DEV_PAGE);
                }
            }
        }
    }

    public final void startConnectFlow() {
        // Returns without any effect when no request flag is set.
        if (isGotoDiscover || needConnect || doToPreview || needGuide) {
            // Snapshot, then clear. The callbacks below use the captured copies, and clearing lets
            // the help dialog set flags and call this method again without the old request
            // repeating.
            boolean gotoDiscover = isGotoDiscover;
            boolean connectRequested = needConnect;
            boolean previewRequested = doToPreview;
            boolean gotoGuide = needGuide;
            isGotoDiscover = false;
            needConnect = false;
            doToPreview = false;
            needGuide = false;
            connButton.setText(R.string.comm_btn_connecting);
            final String loading = getContext().getString(R.string.comm_btn_connecting);
            // loadingDialog is the inherited field. doWork checks it before padding the time, and
            // onWorkDone dismisses it.
            loadingDialog = LoadingDialog.create(getContext(), loading, true);
            // The timeout is 45 when there is no curDevice to target and 30 otherwise.
            loadingDialog.showWithTimeout(activity, curDevice == null ? 45 : 30);
            // In sargo and Viidure modes the W18 tool is initialised once per process. The static
            // DvToolState.w18DVToolApiInited makes later flows skip this, and the receiver is
            // registered on the application context.
            if (! DvToolState.w18DVToolApiInited && (DalterexSDK.appMode == AppMode.sargo || DalterexSDK.appMode == AppMode.Viidure)) {
                W18DVToolApi.initTool(AppHolder.getInstance().context);
                DvToolState.rtnMsgReceiver.register(AppHolder.getInstance().context);

                DvToolState.w18DVToolApiInited = true;
            }
            new BaseTask<Object, Device>() {
                public Device foundDevice;

                @Override
                public Device doWork(Object uiArgs) {
                    PerfTrace.begin();
                    NetworkMgr networkMgr = DalterexSDK.getModule(PhoneService.class).netMgr;
                    int timeout = 5000;
                    // Polls Wi-Fi every 300 ms within a 5000 ms budget. After 16 sleeps the budget
                    // is 200; one more sleep makes it -100, which ends the loop. So at most 17
                    // sleeps (about 5.1 s) pass before null is returned.
                    while (timeout > 0 && ! networkMgr.isWifiConnected()) {
                        ThreadUtils.sleep(300);
                        timeout -= 300;
                    }
                    if (timeout <= 0) {
                        Logger.w(tag, "check wifi connected time out.");
                        return null;
                    }
                    PerfTrace.mark();
                    // stime is taken before the 300 ms settle sleep, so that sleep counts toward
                    // the minimum duration applied below.
                    long stime = System.currentTimeMillis();
                    ThreadUtils.sleep(300);
                    // When discover or guide was requested, null is passed so any camera can be
                    // found; otherwise the search targets curDevice. A device that comes back
                    // already connected skips the connect step.
                    foundDevice = cameraService.deviceDiscover((gotoDiscover || gotoGuide) ? null : curDevice);
                    if (null != foundDevice && ! foundDevice.isConnected()) {
                        //选择表
                        DalterexSDK.settingTable = SettingTableFactory.getInstance().selectTable(foundDevice);
                        // The setting table is chosen from the found device before connecting.
                        // Success is read back through isConnected, and only then is DeviceHelper
                        // notified.
                        cameraService.deviceConnect(foundDevice);
                        if (foundDevice.isConnected()) {
                            DeviceHelper.onDeviceConnected(getContext(), foundDevice);
                        }
                    }
                    //保证整个流程耗时最小
                    if (null != loadingDialog) {
                        // Pads the time from stime up to 1100 ms. For example, if discovery and
                        // connect finished 700 ms after stime, this sleeps 400 ms more.
                        TimeUtils.sleepQuietly(1 * 1100 - (System.currentTimeMillis() - stime));
                    }
                    // The returned value and the foundDevice field are the same object; onWorkDone
                    // reads the field.
                    return foundDevice;
                }

                @Override
                public void onWorkDone(Device dev) {
                    // When isFinished() reports true, this returns before any view or dialog work.
                    if (isFinished()) {
                        return;
                    }
                    // The card is refreshed first so it reflects the connect outcome. The help
                    // indicator is then hidden and only shown again on the failed, non-guide path,
                    // which the tv_camera_help click checks.
                    refreshDeviceView();
                    findView(R.id.iv_camera_conn_exp_right).setVisibility(View.GONE);
                    if (null == foundDevice) {
                        PerfTrace.end();
                        // A guide request that found no device opens the guide screen instead of
                        // the help dialog.
                        if (gotoGuide) {
                            Intent intent = new Intent(activity, CameraGuideActivity.class);
                            activity.startActivityForResult(intent, MainActivity.KEY_ADD_DEV_PAGE);
                        } else {
                            //未找到/没有匹配上设备 提供帮助
                            findView(R.id.iv_camera_conn_exp_right).setVisibility(View.VISIBLE);

                            // The help dialog reports the chosen position: 0 opens Wi-Fi settings,
                            // 1 retries, and 2 shows the guide dialog.
                            BottomConnectHelpDialog dialog = new BottomConnectHelpDialog(activity, value -> {
                                int pos = (int) value;

                                if (pos == 0) {
                                    //去连接wifi
                                    isGotoDiscover = gotoDiscover;
                                    // Option 0 restores the discover flag and requests a connect
                                    // if preview or connect had been asked for. It then opens
                                    // Wi-Fi settings, so the next onResume restarts the flow.
                                    needConnect = ((previewRequested || connectRequested)) ? true : false;
                                    SysViewUtil.openWifiSettings(activity);
                                } else if (pos == 1) {
                                    // foundDevice is null on this path, so option 1 clears
                                    // curDevice and the retry discovers without a target.
                                    curDevice = foundDevice;
                                    needConnect = true;
                                    startConnectFlow();
                                } else if (pos == 2) {
                                    if (SysViewUtil.isAvailable()) {
                                        // Inside this lambda, this is the enclosing BaseTask, and
                                        // that is what GuideCallback receives.
                                        CameraGuideDialog guideDialog = new CameraGuideDialog(activity, new GuideCallback(this));
                                        guideDialog.showGuide();
                                    }
                                }
                                return null;
                            });
                            dialog.showIn(activity);
                        }
                    } else {
                        // A device was found but did not connect: only an error tip is shown, and
                        // the stick device is left unchanged.
                        if (! foundDevice.isConnected()) {
                            showErrorTip(R.string.comm_msg_camera_conncet_failed);
                        } else {
                            //如果需要强制性格式化
                            if (DalterexSDK.appMode == AppMode.looking && foundDevice.status.isTFSlowNeedFormat()) {
                                // In looking mode with a slow TF card, a format prompt replaces
                                // the stick, preview and sync steps. Confirming runs
                                // FormatSdcardTask with its own loading dialog, whose timeout is
                                // 5.
                                final CommonDialog commonDialog = DialogFactory.createTwoButtonDialog(getContext(),
                                        getString(R.string.comm_lable_sdcard_slow_need_format),
                                        "showConfirmDialog");
                                commonDialog.setCancelText(getString(R.string.comm_btn_cancel));
                                commonDialog.setConfirmText(getString(R.string.storage_btn_dev_sdcard_format));
                                commonDialog.setOnConfirmClickListener(view -> {
                                    commonDialog.dismiss();
                                    final LoadingDialog loadingDialog = LoadingDialog.create(getContext(), getString(R.string.comm_wait_simple), true);
                                    loadingDialog.showWithTimeout(activity, 5);
                                    new FormatSdcardTask(this, loadingDialog).launch();
                                });
                                commonDialog.showOn(activity);
                            } else {
                                // The stick device is set before any screen launches, so
                                // getStickDevice returns it there and in later refreshes.
                                cameraService.setDeviceStick(foundDevice);
                                if (previewRequested) {
                                    // The preview activity is chosen by curDevice.devType:
                                    // TutkCameraPreviewActivity for 11, CameraPreviewActivity
                                    // otherwise.
                                    if (curDevice.devType == 11) {
                                        startActivity(new Intent(activity, TutkCameraPreviewActivity.class));
                                    } else {
                                        startActivity(new Intent(activity, CameraPreviewActivity.class));
                                    }
                                } else {
                                    showSuccessTip(R.string.comm_msg_camera_conncet_success);
                                    // Data sync is skipped when ConnectHelper.isCancelByManual is
                                    // set or needSyncData returns false.
                                    if (! ConnectHelper.isCancelByManual && connectHelper.needSyncData(foundDevice)) {
                                        //set all device datas.
                                        connectHelper.syncDeviceData(false, foundDevice);
                                    }
                                    // The RTSP demuxer is initialised on every successful connect
                                    // that was not a preview request. In
                                    // OemUtils.isAlwaysSupported mode, preview opens right after.
                                    cameraService.initRtspDemuxer(getContext());
                                    if (OemUtils.isAlwaysSupported()) {
                                        PerfTrace.mark();
                                        //直接去预览
                                        Intent intent = new Intent(activity, CameraPreviewActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                    // Dismissed at the end of every path that gets past the isFinished check, even
                    // while the help or format dialog stays open.
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                }
            }.launch();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_guide: {
                // Persisting false stops refreshDeviceView from showing the guide again. Besides
                // user taps, this case also runs from the 6000 ms timer.
                PrefStore.put("need_guide_add_camera_tagboolean", Boolean.FALSE);
                v.setVisibility(View.GONE);
                break;
            }
            case R.id.bar_my_camera: {
                Intent intent = new Intent(activity, CameraListActivity.class);
                activity.startActivity(intent);
                break;
            }
            // Both add entries need location service and then the location permission before the
            // dialog opens; when requireLocationService returns false, the click just ends.
            // btn_add_camera passes true, bar_add_camera passes false.
            case R.id.btn_add_camera: {
                if (! SysViewUtil.requireLocationService(activity, true, false)) {
                    break;
                }
                PermissionUtils.requestLocationPermission(activity, new Runnable() {
                    @Override
                    public void run() {
                        showAddDeviceDialog(true);
                    }
                });
                break;
            }
            case R.id.bar_add_camera: {
                if (! SysViewUtil.requireLocationService(activity, true, false)) {
                    break;
                }
                PermissionUtils.requestLocationPermission(activity, new Runnable() {
                    @Override
                    public void run() {
                        showAddDeviceDialog(false);
                    }
                });
                break;
            }
            // The connect button and the play icon share the same location-gated path into
            // connectDevice.
            case R.id.btn_camera_conn:
            case R.id.iv_into_device_play: {
                //未连接 点击连接
                //已经连接并且支持无线链接,点击跳转
                if (! SysViewUtil.requireLocationService(activity, true, false)) {
                    break;
                }
                PermissionUtils.requestLocationPermission(activity, new Runnable() {
                    @Override
                    public void run() {
                        connectDevice();
                    }
                });
                break;
            }
            case R.id.tv_camera_help: {
                // Help applies only to an existing offline device, and only after a failed flow
                // has made iv_camera_conn_exp_right visible.
                if (null == curDevice || curDevice.isConnected()) {
                    break;
                }
                if (findView(R.id.iv_camera_conn_exp_right).getVisibility() == View.VISIBLE) {
                    BottomConnectHelpDialog dialog = new BottomConnectHelpDialog(activity, new ResultCallback() {
                        @Override
                        public Object onResult(Object value) {
                            int pos = (int) value;
                            if (pos == 0) {
                                //去连接wifi
                                needConnect = true;
                                // Option 0 sets needConnect before leaving for Wi-Fi settings, so
                                // the next onResume starts a connect.
                                SysViewUtil.openWifiSettings(activity);
                            } else if (pos == 1) {
                                // searches again for the offline device
                                needConnect = true;
                                // Unlike the help dialog shown by the flow, this retry keeps
                                // curDevice, so discovery targets that device.
                                startConnectFlow();
                            } else if (pos == 2 && SysViewUtil.isAvailable()) {
                                new CameraGuideDialog(activity, new GuideCallback(CameraTabFragment.this)).showGuide();
                            }
                            return null;
                        }
                    });
                    dialog.showIn(activity);
                }
                break;
            }
        }
    }

    public final void connectDevice() {
        // connectEnabled blocks repeated taps. Every branch below sets it back to true, and the task
        // branch does so only in onWorkDone.
        if (null == curDevice || ! connectEnabled) {
            return;
        }
        connectEnabled = false;
        // Devices with useType 2 go to the refrigerator screen with their BSSID and name, and no
        // Wi-Fi flow runs.
        if (curDevice.useType == 2) {
            Intent intent = new Intent(getContext(), RefrigeratorHomeActivity.class);
            RefrigeratorHomeActivity.locale = ConfigMgr.appInfo.curLocale;
            intent.putExtra("ref_is_add", false);
            intent.putExtra("bssid", curDevice.getBssid());
            intent.putExtra("dev_name", curDevice.getDeviceName());
            startActivity(intent);
            connectEnabled = true;
        } else if (curDevice.isConnected()) {
            // An already connected device opens preview directly, with the activity chosen by
            // devType as in startConnectFlow.
            PerfTrace.mark();
            if (curDevice.devType == 11) {
                startActivity(new Intent(activity, TutkCameraPreviewActivity.class));
            } else {
                startActivity(new Intent(activity, CameraPreviewActivity.class));
            }
            connectEnabled = true;
        } else {
            // An offline device is checked in a task: needToPreview becomes true when the device
            // is connected or its ssid network is reported connected.
            new BaseTask<Object, Object>() {
                public boolean needToPreview = false; //不需要下一步预览操作

                @Override
                public Object doWork(Object uiArgs) {
                    // Checked again, because the state may have changed between the tap and this
                    // point.
                    if (curDevice.isConnected()) {
                        needToPreview = true;
                    } else {
                        if (cameraService.isDeviceNetworkConnected(curDevice.ssid)) {
                            //网络连接正常
                            needToPreview = true;
                        }
                    }
                    return null;
                }

                @Override
                public void onWorkDone(Object dev) {
                    // If the network is reachable, doToPreview runs the connect flow, which ends
                    // in preview. Otherwise Wi-Fi settings open with needConnect set for the next
                    // resume, but only when SysViewUtil.isAvailable() is true.
                    if (needToPreview) {
                        //直接预览
                        doToPreview = true;
                        startConnectFlow();
                    } else {
                        if (SysViewUtil.isAvailable()) {
                            //跳转到wifi 界面
                            needConnect = true;
                            SysViewUtil.openWifiSettings(activity);
                        }
                    }
                    // On this path connectEnabled returns to true only here, so taps between
                    // launch and completion are ignored.
                    connectEnabled = true;
                }
            }.launch();
        }
    }


    /**
     * MAIN thread mode lets the handler touch views directly. Every case reads curDevice, and any
     * other message id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(final CameraEBusMsg msg) {
        switch (msg.msgId) {
            // Id 264449 updates only the record icon and text, using the same rules as
            // refreshDeviceView. When record state is unsupported, the text shows the connection
            // state instead.
            case 264449: {
                //正在录像
                recordIconView.setImageDrawable(getResources().getDrawable(curDevice.recordInfo.isStarted ?
                        R.drawable.home_ic_rec : R.drawable.home_ic_un_rec));
                if (! AppHolder.getInstance().cameraHelper.getFeatures(curDevice).isRecordStateSupported()) {
                    recordStatusView.setText(curDevice.isConnected() ?
                            R.string.comm_exp_camera_connected : R.string.comm_exp_camera_offline);
                } else {
                    recordStatusView.setText(curDevice.recordInfo.isStarted ?
                            R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
                }
                break;
            }
            case 589832: {
                // Id 589832 updates the storage error line, which is visible whenever
                // isStorageCanWork() is false.
                TextView textView = (TextView) findView(R.id.tv_sdcard_error);
                textView.setVisibility(curDevice.status.isStorageCanWork() ? View.GONE : View.VISIBLE);
                textView.setText(StorageTips.getSdcardErrorText(getContext(), curDevice));
                break;
            }
            case 265730: {
                // Id 265730 carries a DeviceCloud. The logo changes only if its brand and model
                // both equal curDevice's and its local icon file exists.
                if (isFinished()) {
                    break;
                }
                DeviceCloud devCloud = (DeviceCloud) msg.param;
                if (curDevice.brand.equals(devCloud.brand) && curDevice.model.equals(devCloud.model)) {
                    File iconFile = devCloud.isLocalExist();
                    if (null != iconFile && iconFile.exists()) {
                        brandLogoView.setImageURI(Uri.fromFile(iconFile));
                    }
                }
                break;
            }
            // These ids trigger a full card refresh.
            case 264452:
            case 264453:
            case 264454:
            case 264705: {
                refreshDeviceView();
                break;
            }
            case 263426: {
                // Id 263426 shows the disconnect tip before refreshing.
                showErrorTip(R.string.comm_msg_camera_disconnect);
                refreshDeviceView();
                break;
            }
        }
    }

    /**
     * Called only from refreshDeviceView's connected, non-direct-play branch. Battery status picks
     * the icon: 0 full, 8 high, 1 medium, 2 low, 3 empty, 4 the red exhausted icon, and 5 the
     * green charging icon; any other value keeps the previous icon.
     */
    public final void updateBatteryView() {
        batteryLabelView.setText(R.string.setting_table_name_battery);
        // The percentage text is set only when OemUtils.hasBattery is true, but the value view is
        // made visible regardless; only status 5 hides it.
        if (OemUtils.hasBattery(curDevice)) {
            batteryValueView.setText(curDevice.status.batteryCapactiy + "%");
        }
        batteryValueView.setVisibility(View.VISIBLE);
        switch (curDevice.status.getBatteryStatus()) {
            case 0: {
                batteryIconView.setImageResource(R.drawable.battery_full_gray);
                break;
            }
            case 8: {
                batteryIconView.setImageResource(R.drawable.battery_high_gray);
                break;
            }
            case 1: {
                batteryIconView.setImageResource(R.drawable.battery_med_gray);
                break;
            }
            case 2: {
                batteryIconView.setImageResource(R.drawable.battery_low_gray);
                break;
            }
            case 3: {
                batteryIconView.setImageResource(R.drawable.battery_empty_gray);
                break;
            }
            case 4: {
                batteryIconView.setImageResource(R.drawable.battery_exhausted_red);
                break;
            }
            case 5: {
                batteryIconView.setImageResource(R.drawable.battery_charge_green);
                //这个时间显示‘充电中’
                batteryLabelView.setText(R.string.setting_table_name_battery_charging);
                // Status 5 replaces the label with the charging text and hides the percentage, so
                // the label is reset at the top of each call.
                batteryValueView.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Acts only in mgdvrpro mode while getUserVisibleHint() is true. With no device, MainActivity
     * gets the empty tab bar theme, the action bar hides and the background turns black; otherwise
     * the themed background is used.
     */
    public final void updateTitleBar(Device device) {
        if (DalterexSDK.appMode == AppMode.mgdvrpro && getUserVisibleHint()) {
            boolean isEmpty = null == device;
            ((MainActivity) activity).applyTabBarTheme(isEmpty);
            ViewUtils.setVisible(! isEmpty, findView(R.id.acitonbar_layout));
            if (isEmpty) {
                contentView.setBackgroundColor(ContextCompat.getColor(activity, R.color.black_full));
            } else {
                contentView.setBackgroundResource(R.drawable.activity_bg_theme);
            }
        }
    }

    public final void loadDeviceImage() {
        // Looks up the cloud record by device uuid first, then by model when the model is
        // non-empty. A non-null isLocalExist file is shown; otherwise a default drawable is used,
        // the refrigerator image for useType 2.
        DeviceCloud deviceCloud = cameraService.devCloudDao.getByDeviceCloudUuid(curDevice.devUuid);
        if (null == deviceCloud && ! StringUtils.isEmpty(curDevice.model)) {
            deviceCloud = cameraService.devCloudDao.getByDeviceCloudModel(curDevice.model);
        }
        boolean needLoadLocal = true;
        if (null != deviceCloud) {
            File iconFile = deviceCloud.isLocalExist();
            if (null != iconFile) {
                brandLogoView.setImageURI(Uri.fromFile(iconFile));
                needLoadLocal = false;
            }
        }
        if (needLoadLocal) {
            brandLogoView.setImageResource(curDevice.useType == 2 ? R.drawable.car_refrigerator : R.drawable.home_img_camera);
        }
    }


    // 设置统一的点击事件, 使用闭包
    public final void bindDeviceActions() {
        // Runs on each refresh with a device and replaces the earlier listeners. The info dialog
        // takes curDevice as it is at click time.
        ViewUtils.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottomDeviceInfoDialog(activity, curDevice).showDialog();
            }
        }, findView(R.id.iv_device_more));
        // The play icon goes through this fragment's onClick and reaches connectDevice like the
        // connect button.
        ViewUtils.setOnClick(this, findView(R.id.iv_into_device_play));

        // In direct play mode a connected device shows the play icon instead of the connect
        // button; in every other case the connect button shows.
        boolean directPlay = OemUtils.isDirectPlayMode() && curDevice.isConnected();
        ViewUtils.setVisible(! directPlay, connButton);
        ViewUtils.setVisible(directPlay, findView(R.id.iv_into_device_play));
    }

    public final void refreshDeviceView() {
        if (null == cameraService) {
            return;
        }
        // curDevice is always replaced by the stick device here, so a device set by onResume or
        // the BLE observer stays only if it is the stick device.
        curDevice = cameraService.getStickDevice();
        updateTitleBar(curDevice);
        // Empty state: only the empty title and layout remain, and the method returns before
        // bindDeviceActions.
        if (null == curDevice) {
            findView(R.id.tv_title_emtpy).setVisibility(View.VISIBLE);
            findView(R.id.empty_camera_layout).setVisibility(View.VISIBLE);
            findView(R.id.bar_my_camera).setVisibility(View.GONE);
            findView(R.id.bar_add_camera).setVisibility(View.GONE);
            findView(R.id.exist_camera_layout).setVisibility(View.GONE);
            return;
        }
        findView(R.id.tv_title_emtpy).setVisibility(View.GONE);
        findView(R.id.empty_camera_layout).setVisibility(View.GONE);
        findView(R.id.bar_my_camera).setVisibility(View.VISIBLE);
        findView(R.id.bar_add_camera).setVisibility(View.VISIBLE);
        findView(R.id.exist_camera_layout).setVisibility(View.VISIBLE);

        loadDeviceImage();

        // The preference defaults to true, so the hint shows until it is tapped or the timer hides
        // it.
        if (PrefStore.get("need_guide_add_camera_tagboolean", true)) {
            // Moves the hint from -5 to 5 px vertically. CycleInterpolator(6) over 6000 ms gives
            // six back-and-forth cycles, one per second. The runDelayed call after 6000 ms then
            // triggers the ll_add_guide click, which hides the hint and stores false.
            TranslateAnimation mTranslateAnimation = new TranslateAnimation(0f, 0f, -5f, 5f);
            mTranslateAnimation.setInterpolator(new CycleInterpolator(6));
            mTranslateAnimation.setDuration(6000);
            findView(R.id.ll_add_guide).setAnimation(mTranslateAnimation);
            findView(R.id.ll_add_guide).setVisibility(View.VISIBLE);
            // hide the guide once the animation has finished
            activity.runDelayed(new Runnable() {
                @Override
                public void run() {
                    onClick(findView(R.id.ll_add_guide));
                }
            }, 6000);
        }
        // The slogan shows only in gocam mode, and its visibility also feeds the check a few lines
        // below.
        sloganView.setVisibility(DalterexSDK.appMode == AppMode.gocam ? View.VISIBLE : View.GONE);
        // The model text is shown only when it is non-null and OemUtils.isCameraSupported is true.
        modelView.setText(null != curDevice.model && OemUtils.isCameraSupported(curDevice) ? curDevice.model : "");
        if (StringUtils.isEmpty(curDevice.deviceName)) {
            deviceNameView.setText(R.string.app_name);
        } else {
            // Ellipsized to 22, the same limit deviceNameObserver uses.
            deviceNameView.setText(TextEllipsize.ellipsize(curDevice.deviceName, 22));
        }
        // In these modes, and whenever the slogan is visible, the model line hides and the logo
        // from loadDeviceImage is replaced by the default camera image.
        if (DalterexSDK.appMode == AppMode.hpmizhi
                || DalterexSDK.appMode == AppMode.mufuvideo
                || DalterexSDK.appMode == AppMode.finalcamx || sloganView.getVisibility() == View.VISIBLE) {
            modelView.setVisibility(View.GONE);
            brandLogoView.setImageResource(R.drawable.home_img_camera);
        }
        //更新界面UI
        if (curDevice.isConnected()) {
            connButton.setText(R.string.comm_btn_into_camera);
            // useType 2 or direct play shows only the connected summary. Other connected devices
            // show the storage, battery and record rows.
            if (curDevice.useType == 2 || OemUtils.isDirectPlayMode()) {
                findView(R.id.ll_conn_info_layout).setVisibility(View.VISIBLE);
                findView(R.id.ll_rec_info_layout).setVisibility(View.GONE);
                findView(R.id.ll_battery_layout).setVisibility(View.GONE);
                explainView.setText(R.string.comm_exp_camera_connected);
                explainView.setTextColor(getResources().getColor(R.color.color_font_normal));
                findView(R.id.iv_camera_conn_exp_left).setBackgroundResource(R.drawable.round_camera_online_green);
            } else {
                findView(R.id.ll_conn_info_layout).setVisibility(View.GONE);
                findView(R.id.ll_rec_info_layout).setVisibility(View.VISIBLE);

                sdcardErrorView = (TextView) findView(R.id.tv_sdcard_error);
                sdcardErrorView.setVisibility(curDevice.status.isStorageCanWork() ? View.GONE : View.VISIBLE); // false 表示有问题
                sdcardErrorView.setText(StorageTips.getSdcardErrorText(getContext(), curDevice));

                int batteryStatus = curDevice.status.getBatteryStatus();

                // A negative battery status hides the battery row, but updateBatteryView still
                // runs below.
                findView(R.id.ll_battery_layout).setVisibility(batteryStatus < 0 ? View.GONE : View.VISIBLE);
                recordIconView.setImageDrawable(getResources().getDrawable(curDevice.recordInfo.isStarted ?
                        R.drawable.home_ic_rec : R.drawable.home_ic_un_rec));
                if (! AppHolder.getInstance().cameraHelper.getFeatures(curDevice).isRecordStateSupported()) {
                    // Within this connected branch, the ternary always yields the connected text.
                    recordStatusView.setText(curDevice.isConnected() ?
                            R.string.comm_exp_camera_connected : R.string.comm_exp_camera_offline);
                } else {
                    recordStatusView.setText(curDevice.recordInfo.isStarted ?
                            R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
                }
                updateBatteryView();
            }
        } else {
            // Offline: the storage error and battery row are hidden and the offline explanation is
            // shown.
            findView(R.id.ll_conn_info_layout).setVisibility(View.VISIBLE);
            findView(R.id.ll_rec_info_layout).setVisibility(View.GONE);
            connButton.setText(R.string.comm_btn_conn_camera);
            explainView.setText(R.string.comm_exp_camera_offline);
            explainView.setTextColor(getResources().getColor(R.color.color_A0A6B0));
            findView(R.id.iv_camera_conn_exp_left).setBackgroundResource(R.drawable.round_camera_offline_gray);
            findView(R.id.tv_sdcard_error).setVisibility(View.GONE);
            findView(R.id.ll_battery_layout).setVisibility(View.GONE);
        }
        // Applied last, so in asanicam mode its text, colors and button icon override everything
        // set above.
        if (OemUtils.isAppModeIn(AppMode.asanicam)) {
            boolean select = curDevice.isConnected();
            explainView.setText(select ? R.string.label_online : R.string.label_offline);
            explainView.setBackgroundColor(ContextCompat.getColor(explainView.getContext(), select ? R.color.color_33CB63 : R.color.red_e50011));
            explainView.setTextColor(ContextCompat.getColor(explainView.getContext(), R.color.white_full));
            connButton.setTextColor(ContextCompat.getColor(connButton.getContext(), select ? R.color.white_full : R.color.color_font_normal));
            TextDrawableUtils.setLeftDrawable(connButton.getContext(), connButton, select ? R.drawable.ic_camera_wifi_on : R.drawable.ic_camera_wifi_off);
            ViewGroup viewGroup = (ViewGroup) findView(R.id.ll_camera_bottom);
            if (null != viewGroup) {
                viewGroup.setBackgroundColor(ContextCompat.getColor(explainView.getContext(), select ? R.color.darkgrey : R.color.dark_gray_1));
            }
        }
        // Reached only with a non-null curDevice.
        bindDeviceActions();
    }

    public Observer<Object> bleStateObserver = new Observer<Object>() {
        @Override
        public void onChanged(Object state) {
            // Values that are not a BleDeviceConnectState are ignored.
            if (state instanceof BleDeviceConnectState) {
                BleDevice bleDevice = ((BleDeviceConnectState) state).bleDevice;
                Logger.w(tag, "on state = " + state + ",dev:" + bleDevice.d() + ",isconnected:" + ((BleDeviceConnectState) state).isConnected);
                if (((BleDeviceConnectState) state).isConnected) {
                    // A failed BLE lookup keeps curDevice. After a found one, refreshDeviceView
                    // re-reads the stick device, so the view may show a different device.
                    Device bleDev = cameraService.deviceBleDiscover(bleDevice);
                    if (null != bleDev) {
                        curDevice = bleDev;
                        curDevice.status.isConnected = true;
                        refreshDeviceView();
                    }
                } else {
                    // A disconnect acts only when curDevice's BSSID equals bleDevice.c(). The
                    // status is changed in place, and the refresh then re-reads the stick device.
                    if (null != curDevice && curDevice.getBssid().equals(bleDevice.c())) {
                        curDevice.status.isConnected = false;
                        refreshDeviceView();
                    }
                }
            }
        }
    };


    public Observer<Object> deviceNameObserver = new Observer<Object>() {
        @Override
        public void onChanged(Object value) {
            try {
                // Expects a kotlin Pair of (name, BleDevice). Any other value throws a
                // ClassCastException, which is caught and logged below.
                BleDevice bleDevice = (BleDevice) ((Pair) value).getSecond();
                if (null != bleDevice) {
                    String deviceName = (String) ((Pair) value).getFirst();
                    // A null or empty name is ignored. Otherwise the name is stored through
                    // deviceBleUpdateName and shown ellipsized, without a full refresh.
                    if (!StringUtils.isEmpty(deviceName)) {
                        cameraService.deviceBleUpdateName(bleDevice, deviceName);
                        deviceNameView.setText(TextEllipsize.ellipsize(deviceName, 22));
                    }
                }
            } catch (Exception exception) {
                Logger.logException(tag, exception);
            }
        }
    };

}
