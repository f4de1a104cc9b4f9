/*
 * Answers feature and behaviour questions about a connected camera by combining its Device fields
 * (devType, devApiType, sp, soc, brand, model and the capacity flags) with the global
 * DalterexSDK.appMode. It also has helpers for device names, timestamps, generated IDs and the
 * Wi-Fi host address. parseCapability is the one writer of shared state: it fills device.capacity
 * from a digit string and can change DalterexSDK.appMode.modeType. isLimitedAlbum,
 * isPapagoRecorder and isModeTwoOrZjty read modeType, so they give device-specific answers only
 * after parseCapability has run. Many predicates build on each other, such as isPlaybackLimited on
 * isStickDeviceSpecial, getDecoderType on isPapagoRecorder, and isSpecialSocDevice on
 * isDapingMode.
 */
package app.device.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.llmgr.LlService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.handler.MacHandler;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCap;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.skin.model.RspLinks;

import app.util.FileUtils;
import app.shared.common.base.util.JsonParser;
import app.core.util.Logger;
import app.kit.client.base.AppHolder;
import app.shared.main.core.data.prefs.PrefStore;
import app.device.oem.OemUtils;
import app.camera.jielirouter.DeviceManager;
import app.camera.jielirouter.JieliUtils;
import app.client.sdk.main.modules.device.util.preview.PreviewConfig;
import calverel.app.core.base.modules.camera.control.command.CommandHelper;
import app.client.sdk.main.modules.device.util.protocol.OuliVersions;
import app.util.StringUtils;
import e.i.a.y;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holds no fields; each method reads only its arguments, DalterexSDK globals, OemUtils and the
 * services it calls.
 */
public class SocUtils {

    public static boolean isNotDevType7(Device device) {
        // True for any devType other than 7; a null device throws NullPointerException.
        return device.getDevType() != 7;
    }

    public static boolean isS60ArkOrType9(Device device) {
        // devType 9 or devApiType 8 alone is enough; otherwise both the model and the sp must
        // match their listed values, ignoring case.
        if (9 != device.getDevType() && 8 != device.devApiType) {
            return "S60".equalsIgnoreCase(device.getModel()) && "ARK".equalsIgnoreCase(device.getSp());
        } else {
            return true;
        }
    }

    public static boolean isXiaomiOrBlackshark() {
        // Compares the whole system version string from PhoneService with two exact values,
        // ignoring case; a longer or differently spaced string does not match.
        String systemVerInfo = DalterexSDK.getModule(PhoneService.class).getSystemVerInfo();
        return "Xiaomi 13".equalsIgnoreCase(systemVerInfo) || "blackshark 12".equalsIgnoreCase(systemVerInfo);
    }

    public static boolean isDevType10(Device device) {
        return device != null && device.getDevType() == 10;
    }

    public static boolean isSupportedVideoExt(String path) {
        String extension = FileUtils.getExtension(path);
        // True only outside the listed mode and when the extension is neither mp4 nor ts, so
        // "clip.MOV" gives true and "clip.TS" gives false.
        return DalterexSDK.appMode != AppMode.hpmizhi && !extension.equalsIgnoreCase("mp4") && !extension.equalsIgnoreCase("ts");
    }

    public static boolean isNotFitcamxMode() {
        return DalterexSDK.appMode != AppMode.fitcamx;
    }

    public static boolean isNotFhV2Firmware(Device device) {
        // False only when both the sp and the exact hardware version string match; the sp test
        // ignores case, the version test does not.
        return !"FH".equalsIgnoreCase(device.sp) || !"V2.10-WIFI-RC6-20220516".equals(device.hardversion);
    }

    public static boolean isNotApiType7Device(Device device, String filepath) {
        // True when either input is missing, so a null device or an empty path never counts as API
        // type 7.
        return device == null || StringUtils.isEmpty(filepath) || device.devApiType != 7;
    }

    public static boolean isAiguozheOrUseType3(Device targetDevice) {
        // The mode check comes first, so in that mode the result is true even for a null device;
        // useType 3 is also set by parseCapability when its second digit is '2'.
        if (DalterexSDK.appMode == AppMode.aiguozhe) {
            return true;
        } else if (targetDevice == null) {
            return false;
        } else {
            int useType = targetDevice.getUseType();
            return useType == 3;
        }
    }

    public static boolean hasStoragePermission() {
        // Below API 23 the result is false. From API 33 the media image and video permission names
        // are passed to y.d, before that the external-storage write name; only when y.d gives true
        // do the auto-download setting (value 2) or the listed mode decide the result.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Build.VERSION.SDK_INT >= 33) {
                if (y.d(DalterexSDK.getContext(), "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")) {
                    return 2 == DalterexSDK.configMgr.config.getAutoDownImg() || AppMode.theta == DalterexSDK.appMode;
                }
            } else if (y.d(DalterexSDK.getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                return 2 == DalterexSDK.configMgr.config.getAutoDownImg() || AppMode.theta == DalterexSDK.appMode;
            }
        }
        return false;
    }

    public static boolean isPapagoOrViidureMode() {
        return DalterexSDK.appMode == AppMode.papago ||
                DalterexSDK.appMode == AppMode.Viidure ||
                DalterexSDK.appMode == AppMode.gosafe;
    }

    public static final boolean isLlIdleAndDaping() {
        // Asks LlService whether it is active; true only when it is not and the build is one of
        // the daping modes.
        return !DalterexSDK.getModule(LlService.class).isActive() && isDapingMode();
    }

    public static boolean isSpecialSocDevice(Device device) {
        // Daping builds and a null device give false before any soc or type check.
        if (device != null && !isDapingMode()) {
            String soc = device.soc;
            boolean isCalverel = device.getDevType() == 2;
            // devType 2 is decided entirely by CommandHelper.isSelfDeveloped; the soc strings are
            // not consulted for it.
            if (isCalverel) {
                boolean selfdeveloped = CommandHelper.isSelfDeveloped(device);
                if (!selfdeveloped) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // For other types, devType 8 or either listed soc value makes the device special.
                return 8 == device.getDevType() || "eeasytech".equalsIgnoreCase(soc) || "lombotech".equals(soc);
            }
        } else {
            return false;
        }
    }

    public static boolean isLimitedAlbum(Device target) {
        // Checks run in a fixed order and the first match wins: modeType 2 (which parseCapability
        // can set), two specific modes, a body camera (useType 3), then the capability digit.
        if (DalterexSDK.appMode.modeType == 2) {
            return true;
        } else if (DalterexSDK.appMode == AppMode.faninso) {
            return true;
        } else if (DalterexSDK.appMode == AppMode.carpotato) {
            return false;
        } else {
            boolean isDeveloper = target != null && target.getUseType() == 3;
            if (isDeveloper) {
                return false;
            } else {
                // cameraParkAlbum comes from the third capability digit; -1, which a null target
                // also yields, sends the decision to the fallback rules below, and any other value
                // is decided at the end.
                int isAlbum = target != null ? target.capacity.cameraParkAlbum : -1;
                if (isAlbum == -1) {
                    // Devices with API type 7 or 8, or a disabled feature toggle, are never
                    // limited here.
                    if (target != null && (8 == target.devApiType || 7 == target.devApiType)
                            || !AppHolder.getInstance().components.featureToggle.isEnabled()) {
                        return false;
                    }

                    if (DalterexSDK.appMode.modeType == 1 || DalterexSDK.appMode == AppMode.feixiang) {
                        return false;
                    }

                    // With no device and a mode that reached this point, the album is limited.
                    if (target == null) {
                        return true;
                    }

                    String curSp = target.sp;
                    // For the listed sp only the three listed modes limit the album; the later
                    // brand and soc rules are skipped.
                    if (!StringUtils.isEmpty(curSp) && curSp.equalsIgnoreCase("JUNTAIDA")) {
                        return DalterexSDK.appMode == AppMode.papago ||
                                AppMode.gocam == DalterexSDK.appMode ||
                                DalterexSDK.appMode == AppMode.gosafe;
                    }

                    if ("PAPAGO".equalsIgnoreCase(target.getBrand()) && ("p200pro".equalsIgnoreCase(target.getModel())
                            || "f666".equalsIgnoreCase(target.getModel())
                            || "GoSafe970".equalsIgnoreCase(target.getModel()))) {
                        return false;
                    }

                    if (DalterexSDK.appMode == AppMode.redtiger ||
                            DalterexSDK.appMode == AppMode.wolfbox ||
                            DalterexSDK.appMode == AppMode.km99 ||
                            DalterexSDK.appMode == AppMode.peztio ||
                            DalterexSDK.appMode == AppMode.navycrest ||
                            DalterexSDK.appMode == AppMode.asanicam) {
                        return false;
                    }

                    if ("pasens".equalsIgnoreCase(target.getBrand()) && "A88".equalsIgnoreCase(target.getModel())) {
                        return false;
                    }

                    // False only when the soc is one of the two listed values and the sp is the
                    // listed one; every other device reaching here is limited.
                    return !("eeasytech".equalsIgnoreCase(target.soc) || "lombotech".equals(target.soc)) || !"HUAXIN".equalsIgnoreCase(target.sp);
                } else {
                    // A stored 1 means not limited; any other digit limits, so "0" and "2" both
                    // give true.
                    return 1 != isAlbum;
                }
            }
        }
    }

    public static boolean isModeTwoOrZjty() {
        // modeType 2 can be set by parseCapability for a few listed models, so this answer can
        // change after a device connects.
        return DalterexSDK.appMode.modeType == 2 || DalterexSDK.appMode == AppMode.zjty;
    }

    public static boolean isSnapshotSupported(Device target, boolean wifiFlow) {
        // A null target counts as supported.
        if (target == null) {
            return true;
        } else if (wifiFlow && target.capacity.snapshot == 2) {
            return false;
        } else if (target.capacity.snapshot == 1) {
            return false;
        } else {
            String modelname = target.getModel();
            if (!StringUtils.isEmpty(modelname) && (modelname.equalsIgnoreCase("f986x") || modelname.equalsIgnoreCase("f986w") || modelname.equalsIgnoreCase("f990x") || modelname.equalsIgnoreCase("f990w"))) {
                return false;
            } else {
                String spname = target.getSp();
                // For the listed sp, the global OuliVersions.ouliCode decides: a code starting
                // with '0' disables snapshots, an empty code leaves them on. Any other sp passes.
                return StringUtils.isEmpty(spname) || !spname.equalsIgnoreCase("OULI") || StringUtils.isEmpty(OuliVersions.ouliCode) || OuliVersions.ouliCode.charAt(0) != '0';
            }
        }
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    public static boolean isNotSargo(Device target) {
        return DalterexSDK.appMode != AppMode.sargo;
    }

    public static boolean isStickDeviceSpecial() {
        // False only when CameraService is missing; with the service present, a matching stick
        // device in the listed modes gives true, and otherwise the mode check at the end decides,
        // even with no stick device.
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        if (cameraService != null) {
            Device curStickDevice = cameraService.getStickDevice();
            if (curStickDevice != null) {
                String modelname = curStickDevice.getModel();
                // Each mode group accepts only its own model; for a mode outside both groups the
                // stick device's sp alone decides.
                if (DalterexSDK.appMode == AppMode.xiaoshuai || DalterexSDK.appMode == AppMode.yilu || DalterexSDK.appMode == AppMode.lenovo) {
                    if ("H2980II".equalsIgnoreCase(modelname)) {
                        return true;
                    }
                } else if (DalterexSDK.appMode == AppMode.pasens || AppMode.carpotato == DalterexSDK.appMode) {
                    if ("m6a".equalsIgnoreCase(modelname)) {
                        return true;
                    }
                } else if ("HALO".equalsIgnoreCase(curStickDevice.getSp())) {
                    return true;
                }
            }

            return OemUtils.isAppModeIn(AppMode.feichang);
        }

        return false;
    }

    public static boolean isVideoFormatMovAviTs(String videofile) {
        String extension = FileUtils.getExtension(videofile);
        // True only outside the two listed modes and for mov, avi or ts, ignoring case; mp4 gives
        // false.
        return DalterexSDK.appMode != AppMode.papago &&
                DalterexSDK.appMode != AppMode.gosafe &&
                (extension.equalsIgnoreCase("mov")
                        || extension.equalsIgnoreCase("avi")
                        || extension.equalsIgnoreCase("ts"));
    }

    public static boolean isPlaybackLimited(Device device) {
        // Runs before the null check, so the stick-device lookup happens on every call and also
        // supplies the answer for a null device.
        boolean stickSpecial = isStickDeviceSpecial();
        if (device != null) {
            // These sp values and the one model always limit playback, before the capability digit
            // is consulted.
            boolean isHyt = "HYT".equalsIgnoreCase(device.sp) || "LIANGCAI".equalsIgnoreCase(device.sp) || "G840H".equalsIgnoreCase(device.model);
            if (isHyt) {
                return true;
            }

            int playbackType = device.capacity.playbackType;
            // Playback type 1 or 2 from the capability string, or either listed soc, skips this
            // block and reaches the return true below; only other devices go through the remaining
            // checks.
            if (!(playbackType == 2 || playbackType == 1 || "eeasytech".equalsIgnoreCase(device.soc) || "lombotech".equals(device.soc))) {
                if (8 == device.getDevType()) {
                    return true;
                }

                if ("LINGTUO".equalsIgnoreCase(device.sp) && "eeasytech".equalsIgnoreCase(device.soc)) {
                    return false;
                } else {
                    // devType 1 in the listed mode is limited; otherwise the stick-device result
                    // decides.
                    return OemUtils.isAppModeIn(AppMode.nicedvr) && device.getDevType() == 1 ? true : stickSpecial;
                }
            }

            return true;
        }

        return stickSpecial;
    }

    public static boolean isPapagoRecorder(Device device) {
        // True for either listed sp/brand/model triple, or for devType 1 with modeType 1 (which
        // parseCapability can set) or one of two sp values. getDecoderType returns 9 whenever this
        // is true.
        return isPapagoRecorderSpecial(device) || (device.getDevType() == 1 && (DalterexSDK.appMode.modeType == 1 || "SPT".equalsIgnoreCase(device.getSp()) || "MEIXIN".equalsIgnoreCase(device.getSp())));
    }

    /**
     * Returns true in the cases below; the local named disabled is the value returned.
     */
    public static boolean isPreviewEnabled(Device target) {
        String curSp = target.getSp();
        String modelname = target.getModel();
        boolean disabled = false;
        // API type 4: true only when the DeviceManager client exists and reports mode 1.
        if (target.devApiType == 4) {
            if (DeviceManager.getInstance().client != null && DeviceManager.getInstance().client.getMode() == 1) {
                disabled = true;
            }
        } else if (target.devApiType != 2) {
            // API types 7, 1 and 10 return early and skip the model override at the end; any other
            // type besides 2 and 4 keeps false unless that override applies.
            if (target.devApiType == 7) {
                return PreviewConfig.previewMode == 0;
            } else if (target.devApiType == 1) {
                // API type 1 needs a non-tcp transport, none of the three listed modes and none of
                // the three listed sp values.
                return !"tcp".equalsIgnoreCase(target.streamTransport) && !OemUtils.isAppModeIn(AppMode.papago, AppMode.gocam, AppMode.gosafe) && !OemUtils.isSpIn(target, "JGHT", "JINGUANG", "WANHUI");
            } else if (target.devApiType == 10) {
                return !"tcp".equalsIgnoreCase(target.streamTransport);
            }
        } else {
            // Java's && binds tighter than ||: an empty brand, or an unlisted brand in an unlisted
            // mode, must also be outside one more mode; the listed model alone is enough
            // otherwise.
            boolean supported = (StringUtils.isEmpty(target.getBrand()) ||
                    !target.getBrand().equals("WJC") && !target.getBrand().equals("pasens") &&
                            AppMode.feichang != DalterexSDK.appMode &&
                            AppMode.papago != DalterexSDK.appMode &&
                            AppMode.gocam != DalterexSDK.appMode &&
                            AppMode.mgdvrpro != DalterexSDK.appMode)
                    && DalterexSDK.appMode != AppMode.gosafe
                    || !StringUtils.isEmpty(modelname) && modelname.equalsIgnoreCase("C029HM");

            // For the listed sp the earlier result is replaced: a '1' as the 24th character of
            // OuliVersions.ouliCode turns preview off, a missing or shorter code leaves it on, and
            // the listed model in the listed mode turns it off.
            if (!StringUtils.isEmpty(curSp)) {
                if ("OULI".equalsIgnoreCase(curSp)) {
                    String ouliCode = OuliVersions.ouliCode;
                    supported = StringUtils.isEmpty(ouliCode) || ouliCode.length() < 24 || ouliCode.charAt(23) != '1';
                    if (!StringUtils.isEmpty(modelname) && DalterexSDK.appMode == AppMode.hpmizhi && modelname.equalsIgnoreCase("x3")) {
                        supported = false;
                    }
                } else if ("LELIAN".equalsIgnoreCase(target.getSp()) || "JIMU".equalsIgnoreCase(target.getSp())) {
                    supported = false;
                }
            }

            // Transport decides last: tcp keeps false, udp forces true whatever supported holds,
            // and anything else, null included, uses supported.
            if (!"tcp".equalsIgnoreCase(target.streamTransport)) {
                disabled = "udp".equalsIgnoreCase(target.streamTransport) || supported;
            }
        }

        // Reached only for API types 2, 4 and the unmatched ones; the two listed models in the two
        // listed modes always get true.
        if ((AppMode.pasens == DalterexSDK.appMode || AppMode.carpotato == DalterexSDK.appMode) && !StringUtils.isEmpty(modelname) && (modelname.equalsIgnoreCase("m6a") || modelname.equalsIgnoreCase("g13max"))) {
            disabled = true;
        }
        return disabled;
    }

    public static String buildMenuKey(String param, String value) {
        // "on" and "off" in any case are returned unchanged; other values become a key, so ("res",
        // "720p") gives "menu_res_720p". A null value throws NullPointerException.
        return !value.equalsIgnoreCase("on") && !value.equalsIgnoreCase("off") ? "menu_" + param + "_" + value : value;
    }

    public static boolean shouldShowFrontCamera(Device device) {
        // In the two listed modes only the camera count and the front-view flag matter; more than
        // two cameras always shows it.
        if (DalterexSDK.appMode != AppMode.papago && DalterexSDK.appMode != AppMode.gosafe) {
            // Elsewhere each listed mode, devType 7 and the listed sp hide it, and the rest show
            // it only while the front camera is not already being viewed.
            return DalterexSDK.appMode != AppMode.looking &&
                    DalterexSDK.appMode != AppMode.hpmizhi &&
                    DalterexSDK.appMode != AppMode.mufuvideo &&
                    DalterexSDK.appMode != AppMode.fitcamx &&
                    DalterexSDK.appMode != AppMode.wuling &&
                    DalterexSDK.appMode != AppMode.motocam &&
                    DalterexSDK.appMode != AppMode.kycam2 &&
                    device.getDevType() != 7 &&
                    !"BSD".equals(device.getSp()) &&
                    DalterexSDK.appMode != AppMode.gaadicam &&
                    !device.params.isViewedFront();
        } else if (device.params.getCamCount(device) > 2) {
            return true;
        } else {
            return !device.params.isViewedFront();
        }
    }

    public static String cleanDeviceName(Device device, String deviceName) {
        if (!StringUtils.isEmpty(deviceName)) {
            // Text before the first '$' is kept only when '$' is not the first character, then
            // text before the first '@'; "Cam$2@net" becomes "Cam", "$Cam" stays "$Cam", and
            // "@Cam" becomes empty. Null or empty names are returned as given.
            int endIndex = deviceName.indexOf('$');
            if (endIndex > 0) {
                deviceName = deviceName.substring(0, endIndex);
            }

            if (deviceName.contains("@")) {
                deviceName = deviceName.split("@")[0];
            }
        }

        return deviceName;
    }

    public static boolean canDeleteVideo(Device target) {
        // The listed mode can always delete; a null target can too.
        if (DalterexSDK.appMode == AppMode.suichepai) {
            return true;
        } else {
            // Otherwise devType 1, a fifth capability digit of 1 (stored by parseCapability) or
            // the listed mode each forbid deleting.
            return target == null || target.getDevType() != 1 && target.capacity.cannotDeleteLockVideo != 1 && DalterexSDK.appMode != AppMode.nicedvr;
        }
    }

    public static int getMaxListSize(Device device) {
        // The page of 20 applies only to the listed sp in the listed mode; everything else gets
        // 50.
        return OemUtils.isAppModeIn(AppMode.comcam) && OemUtils.isSpIn(device, "YANNUODA") ? 20 : 50;
    }

    public static boolean isRecDurationSupported(Device target) {
        // In the two listed modes devType 1 and 6 are accepted at once; other types fall through
        // to the general rule.
        if (OemUtils.isAppModeIn(AppMode.papago, AppMode.gosafe)) {
            if (target.getDevType() == 1 || target.getDevType() == 6) {
                return true;
            }
        }

        // True for devType 1 in the listed mode, devType 7, devType 10 with either listed soc,
        // devType 2 when status.hasShowRecDuration is set, or devType 8; the final conditional
        // makes the flag decide only for devType 2.
        return DalterexSDK.appMode == AppMode.aspiring && target.getDevType() == 1 || (target.getDevType() == 7 || target.getDevType() == 10 && ("eeasytech".equalsIgnoreCase(target.soc) || "lombotech".equals(target.soc))) || (target.getDevType() == 2 ? target.status.hasShowRecDuration : target.getDevType() == 8);
    }

    public static long parseTimestamp(String str, SimpleDateFormat timezoneFormat) {
        // Underscores are removed and the first 14 characters, the length of the yyyyMMddHHmmss
        // pattern, are parsed with the caller's format, which also carries the time zone. The
        // input must keep at least 14 characters after that, or substring throws
        // StringIndexOutOfBoundsException.
        String timestampStr = str.replace("_", "").substring(0, "yyyyMMddHHmmss".length());

        try {
            Date date = timezoneFormat.parse(timestampStr);
            return date.getTime();
        } catch (ParseException e) {
            Logger.error("SocUtils", e);
            return System.currentTimeMillis();
        }
    }

    public static void fixDevUuidPrefix(Device device, boolean autosave) {
        // Nothing happens when model or devUuid is empty, and a devUuid already starting with the
        // model is left alone, so repeat calls add the prefix once: model "X1" and devUuid "ab12"
        // give "X1_ab12".
        if (!StringUtils.isEmpty(device.model) && !StringUtils.isEmpty(device.devUuid)) {
            if (!device.devUuid.startsWith(device.model)) {
                device.devUuid = device.model + '_' + device.devUuid;
                // Saved only when asked and when the device already has a positive id; a missing
                // CameraService skips the save but the field stays changed.
                if (autosave && device.getId() > 0L) {
                    CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                    if (cameraService != null) {
                        cameraService.devDao.save(device);
                    }
                }
            }
        }
    }

    public static String generateDeviceId(List<Device> curDevices, String ssidName,  String serverIP) {
        // The MAC for the server IP is tried first, then one derived from the SSID; only when both
        // are empty is an ID built from the IMEI.
        String address = MacHandler.getMacByIpAddress(serverIP);
        if (StringUtils.isEmpty(address) && StringUtils.isEmpty(address = MacHandler.getMacFromSSID(ssidName))) {
            // Gives a starting suffix from 10000 to 99999; Math.random() of 0.5 gives (4.5 + 1) *
            // 10000 = 55000.
            int advanceKey = (int)((Math.random() * 9.0 + 1.0) * 10000.0);

            // Each try reads the IMEI again and bumps the suffix, so "imei_55000", "imei_55001"
            // and so on are tried until no device in curDevices has that bssid.
            do {
                String imei = DalterexSDK.getModule(PhoneService.class).getImei();
                address = imei + "_" + advanceKey++;
            } while (findDeviceByBssid(curDevices, address) != null);
        }

        return address;
    }

    public static Device findDeviceByBssid(List<Device> curDevices, String bssid) {
        // Returns the first match in list order, or null for no match or an empty list; the bssid
        // argument must not be null.
        for (Device device : curDevices) {
            if (bssid.equals(device.bssid)) {
                return device;
            }
        }

        return null;
    }

    public static String getHostIp() {
        return getWifiHostIp(DalterexSDK.getContext());
    }

    public static String getWifiHostIp(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        String resultip;
        try {
            resultip = Formatter.formatIpAddress(wifiManager.getDhcpInfo().serverAddress);
            if (!StringUtils.isEmpty(resultip) && !resultip.equals("0.0.0.0")) {
                return resultip;
            }
        } catch (Exception e) {
            // A failure here is reported and the connection-info route is tried instead of giving
            // up.
            Logger.report("SocUtils", "getHostIp.getDhcpInfo", e);
        }

        try {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                resultip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                if (!StringUtils.isEmpty(resultip) && !resultip.equals("0.0.0.0")) {
                    // The phone's own address with its last part replaced by 1, so a.b.c.d becomes
                    // a.b.c.1.
                    return resultip.substring(0, resultip.lastIndexOf('.')) + ".1";
                }
            }
        } catch (Exception e) {
            Logger.report("SocUtils", "getHostIp.WifiInfo", e);
        }

        // Null when neither source gives an address.
        return null;
    }

    public static int getTimeoutByType(Device device) {
        // devType 10 gives 70, devType 8 or 2 gives 60, every other type 20.
        return device.devType == 10 ? 70 : (device.getDevType() != 8 && device.getDevType() != 2 ? 20 : 60);
    }

    public static int getDecoderType(Device device) {
        // The recorder check comes first and wins over the API-type and devType checks.
        if (isPapagoRecorder(device)) {
            return 9;
        } else if (device.devApiType == 4) {
            // For API type 4, 1 needs a DeviceManager client and a camera config whose result is
            // 0; the config is built on every call, and any other outcome gives 12.
            if (DeviceManager.getInstance().client != null
                    && 0 == JieliUtils.createCameraConfig(device, DeviceManager.getInstance().devDesc).result) {
                return 1;
            }
            return 12;
        } else if (7 == device.getDevType()) {
            return 8;
        } else {
            // All remaining devices follow the hardware-decoder setting: 9 when on, 10 when off;
            // needSwDecode mirrors the 10 case.
            return DalterexSDK.configMgr.config.getIsHwDecoder() ? 9 : 10;
        }
    }


    /**
     * As an example, "101101110" stores gps 1, cameraParkAlbum 1, canLockVideo 1,
     * cannotDeleteLockVideo 0, snapScreen 1, playbackType 1, snapshot 1 and wifiInfoModify 0, and
     * leaves modeType at its saved value because the second digit is '0'.
     */
    public static void parseCapability(Device device, String value) {
        //  101101110
        //第1位:是否有GPS
        //第2位:APP類型
        //第3位:相機停放相冊
        //第4位:是否可以鎖定視頻
        //第5位:鎖定視頻是否不能刪除
        //第6位:是否支持截圖
        //第7位:回放類型
        //第8位:拍照能力
        //第9位:是否可以修改WiFi
        Logger.warn("SocUtils", "capability:" + value);
        // An empty value leaves the device untouched; the log line above still runs.
        if (!StringUtils.isEmpty(value)) {
            value = value.trim();
            int capLength = value.length();
            DeviceCap capacity = device.capacity;
            // The trimmed raw string is kept even when later digits fail to parse.
            capacity.devCapabilityStr = value;

            // Digits are read in order inside one try: a non-digit throws NumberFormatException,
            // which is logged, fields set before it keep their new values and later ones their old
            // values. Shorter strings just skip the missing positions.
            try {
                //GPS
                if (capLength > 0) {
                    capacity.gps = Integer.valueOf(value.substring(0, 1));
                }

                // modeType is first reset to the value saved before any override, so each call
                // starts from the build's own mode type and not from one left by an earlier
                // device.
                if (DalterexSDK.appMode.originalModeType != -1) {
                    DalterexSDK.appMode.modeType = DalterexSDK.appMode.originalModeType;
                }

                if (capLength > 1) {
                    if (value.charAt(1) == '1') {
                        // originalModeType -1 means nothing is saved yet; the value is saved only
                        // once, so later overrides never replace the real original.
                        if (DalterexSDK.appMode.originalModeType == -1) {
                            DalterexSDK.appMode.originalModeType = DalterexSDK.appMode.modeType;
                        }

                        DalterexSDK.appMode.modeType = 1;
                    } else if (value.charAt(1) == '2') {
                        // A '2' marks a body camera: a preference flag is stored and useType 3 is
                        // set, which isAiguozheOrUseType3 and isLimitedAlbum check.
                        PrefStore.put("connect_police_body_camera_tagboolean", true);
                        device.setUseType(3);
                    }

                    //以下型號的AppMode類型標示2
                    if (("TANLINK".equalsIgnoreCase(device.brand) && "REDTIGER-H1".equalsIgnoreCase(device.model))
                            || ("AKEEYO".equalsIgnoreCase(device.brand) && "AKY-M1".equalsIgnoreCase(device.model))
                            || "JARVIS".equalsIgnoreCase(device.model)) {
                        // These models force modeType 2 whatever the second digit said, which
                        // makes isLimitedAlbum and isModeTwoOrZjty true.
                        if (DalterexSDK.appMode.originalModeType == -1) {
                            DalterexSDK.appMode.originalModeType = DalterexSDK.appMode.modeType;
                        }

                        DalterexSDK.appMode.modeType = 2;
                    }
                }

                if (capLength > 2) {
                    //第3位:相機停放相冊
                    device.capacity.cameraParkAlbum = Integer.valueOf(value.substring(2, 3));
                }

                if (capLength > 3) {
                    //第4位:是否可以鎖定視頻
                    device.capacity.canLockVideo = Integer.valueOf(value.substring(3, 4));
                }

                if (capLength > 4) {
                    //第5位:鎖定視頻是否不能刪除
                    device.capacity.cannotDeleteLockVideo = Integer.valueOf(value.substring(4, 5));
                }

                if (capLength > 5) {
                    //第6位:是否支持截圖
                    device.capacity.snapScreen = Integer.valueOf(value.substring(5, 6));
                }

                if (capLength > 6) {
                    //第7位:回放類型
                    device.capacity.playbackType = Integer.valueOf(value.substring(6, 7));
                }

                // Eighth digit, read by isSnapshotSupported: 1 blocks snapshots everywhere, 2 only
                // on the Wi-Fi path.
                if (capLength > 7) {
                    device.capacity.snapshot = Integer.valueOf(value.substring(7, 8));
                }

                // Ninth and last digit read; characters past it are ignored.
                if (capLength > 8) {
                    device.capacity.wifiInfoModify = Integer.valueOf(value.substring(8, 9));
                }
            } catch (Exception e) {
                Logger.log("SocUtils", "capability is invalid:" + e.getMessage());
            }

        }
    }

    public static boolean isMotocamNotSupported(Device device) {
        //條件判斷未啟用,始終返回false
        if (device != null && device.getDevType() != 9 && device.getDevType() != 8 && DalterexSDK.appMode == AppMode.motocam) {
        }

        return false;
    }

    public static boolean isFcDvrVersion(Device device) {
        // Outside the two firmware-checked modes, two other modes require a matching brand,
        // ignoring case, and every other mode gives true.
        if (AppMode.feichang != DalterexSDK.appMode && AppMode.mgdvrpro != DalterexSDK.appMode) {
            return AppMode.papago == DalterexSDK.appMode ? !StringUtils.isEmpty(device.getBrand()) && device.getBrand().equalsIgnoreCase("PAPAGO") : (AppMode.gosafe == DalterexSDK.appMode ? !StringUtils.isEmpty(device.getBrand()) && device.getBrand().equalsIgnoreCase("GOSAFE") : true);
        } else {
            String fwver = device.getVersion();
            if (!StringUtils.isEmpty(fwver)) {
                // The version is lowercased and trimmed first, so "FC" or " DVR" prefixes match
                // too.
                fwver = fwver.toLowerCase().trim();
                return fwver.startsWith("fc") || fwver.startsWith("dvr") || fwver.startsWith("dch") || fwver.startsWith("sunlink");
            } else {
                return false;
            }
        }
    }

    public static boolean isEasytechType2(Device device) {
        // isSpecialSocDevice is evaluated for every device; for devType 2 outside daping builds
        // the result equals CommandHelper.isSelfDeveloped, and any other type gives false.
        boolean special = isSpecialSocDevice(device);
        return device.getDevType() == 2 ? special : false;
    }

    public static boolean isPapagoRecorderSpecial(Device device) {
        // True for either of two exact sp/brand/model triples, compared ignoring case; the first
        // triple is tested in negated form, so its match lands in the else branch.
        if (!"ARK".equalsIgnoreCase(device.getSp())
                || !"GOCAM".equalsIgnoreCase(device.getBrand())
                || !"106".equalsIgnoreCase(device.getModel())) {
            if ("ARK".equalsIgnoreCase(device.getSp())
                    && "PAPAGO".equalsIgnoreCase(device.getBrand())
                    && "S60".equalsIgnoreCase(device.getModel())) {
                return true;
            }

            return false;
        } else {
            return true;
        }
    }

    public static boolean isNotLingjingJl5601(Device device) {
        // False only for the listed model in the listed mode; every other case is true.
        if (DalterexSDK.appMode == AppMode.lingjing) {
            String model = device.getModel();
            if (!StringUtils.isEmpty(model) && model.equalsIgnoreCase("JL5601")) {
                return false;
            }
        }

        return true;
    }

    public static boolean isDapingMode() {
        // Three head-unit modes; isSpecialSocDevice, isLlIdleAndDaping and isAutoScaleEnabled
        // branch on this.
        return DalterexSDK.appMode == AppMode.xiaoshuai_daping ||
                DalterexSDK.appMode == AppMode.yilu_daping ||
                DalterexSDK.appMode == AppMode.Viidure_daping;
    }

    public static boolean isXmTextModel(Device device) {
        // OemUtils.isSpIn decides the sp; the model must equal "text", ignoring case.
        return OemUtils.isSpIn(device, "XM") && "text".equalsIgnoreCase(device.getModel());
    }

    public static boolean isLargeBufferPreview(Device device) {
        // && binds tighter than ||, so either soc value alone is enough, while the brand also
        // needs the model and sp pair. The result is logged at warn level on every call.
        boolean result = "eeasytech".equals(device.soc) || "lombotech".equals(device.soc) || "PAPAGO".equalsIgnoreCase(device.getBrand()) && device.isSameModelAndSp("S60", "ARK");
        Logger.warn("SocUtils", "isLargeBufferPreview: " + result);
        return result;
    }

    public static boolean isMaxLargeBufferPreview(Device device) {
        // Either model pair is enough; the result is logged at warn level on every call.
        boolean result = device.isSameModelAndSp("CarDVL", "LELIAN") || device.isSameModelAndBrand("F222", "PAPAGO");
        Logger.warn("SocUtils", "isMaxLargeBufferPreview: " + result);
        return result;
    }

    public static boolean isStorageUnavailable(Device device) {
        // All gates must pass before storage is inspected: the listed mode, a locale starting with
        // zh_CN, and an SD-card link in the resource links stored in preferences.
        if (!OemUtils.isAppModeIn(AppMode.Viidure)) {
            return false;
        } else if (!ConfigMgr.appInfo.curLocale.toString().startsWith("zh_CN")) {
            return false;
        } else if (RspLinks.getSDCardLink(JsonParser.fromJson(RspLinks.class, PrefStore.getString("app_res_links_tagstring", ""))) == null) {
            return false;
        } else if (device.params.hasMultiStorage()) {
            // With several storages, any card whose status is non-zero makes storage unavailable;
            // one working card is not enough.
            List<DeviceSdCard> storageList = device.params.storageList;

            for (int ii = 0; ii < storageList.size(); ++ii) {
                DeviceSdCard card = storageList.get(ii);
                if (card.getStatus(device) != 0) {
                    return true;
                }
            }

            return false;
        } else {
            // A single storage defers to status.isStorageCanWork.
            return !device.status.isStorageCanWork();
        }
    }

    public static boolean isMediaBlocked(Device device) {
        if (OemUtils.hasMotocamCapability(device)) {
        }

        return false;
    }

    public static boolean isAdseOrType6Or7(Device device) {
        // devType 6 or 7 gives true; devType 4 needs the listed sp; every other type gives false.
        return device.getDevType() != 6 && device.getDevType() != 7 ? (device.getDevType() == 4 ? "ADSE".equalsIgnoreCase(device.getSp()) : false) : true;
    }

    public static boolean isType1NotGshj(Device device) {
        // True only for devType 1 whose sp is not the listed value, ignoring case.
        return device.getDevType() == 1 && !"GSHJ".equalsIgnoreCase(device.getSp());
    }

    public static boolean isNeverSupported(Device target) {
        return false;
    }

    public static boolean isLegacyDisabled(Device target) {
        return false;
    }

    public static boolean isLegacyUnsupported(Device target) {
        return false;
    }

    public static boolean isLegacyEnabled(Device target) {
        return true;
    }

    /**
     * The head-unit (daping) builds show the frame as the camera sends it; every other build
     * scales it to the view.
     */
    public static boolean isAutoScaleEnabled() {
        return !isDapingMode();
    }

    /**
     * Shown when the device has a rear-mirror setting or the rear camera is being viewed; the
     * button mirrors on the device or locally (onActionMirror).
     */
    public static boolean isMirrorSupported(Device device) {
        return device.params.rearMirror != -1 || device.params.camNumIndex == 1;
    }

    /**
     * ARK recorders send the 16:9 picture inside a 720-wide D1 frame.
     */
    public static boolean needCropPreview(Device device) {
        return "ARK".equalsIgnoreCase(device.getSp());
    }

    /**
     * iCatch SoCs serve one stream at a time, and devType 7 needs the preview stopped before its
     * files or settings are used.
     */
    public static boolean needStopPreviewBeforeLeave(Device device) {
        return "iCatch".equals(device.soc) || device.getDevType() == 7;
    }

    /**
     * iCatch SoCs and API type 3 cannot switch recording while streaming.
     */
    public static boolean needStopPreviewForRecord(Device device) {
        return "iCatch".equals(device.soc) || device.devApiType == 3;
    }

    /**
     * devType 7 plays a file back as a live stream (PlaybackControl, streamLiveUrl), which cannot
     * be sought; other cameras serve the file itself.
     */
    public static boolean hasLocalCopy(Device device, String remoteUrl) {
        return device == null || device.getDevType() != 7;
    }

    public static boolean isNetUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("rtsp://") || lower.startsWith("tcp://");
    }

    public static boolean isMjpegUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        // Matches the marker anywhere in the URL, query string included.
        return lower.contains("mjpg") || lower.contains("mjpeg");
    }

    /**
     * Software decoding in the same cases where getDecoderType picks decoder 10, without its
     * JieLi probe.
     */
    public static boolean needSwDecode(Device device) {
        return !isPapagoRecorder(device) && device.devApiType != 4 && device.getDevType() != 7
                && !DalterexSDK.configMgr.config.getIsHwDecoder();
    }

    /**
     * Null-safe. Body cameras and the aiguozhe builds record no collision video.
     */
    public static boolean isSupportedDevice(Device device) {
        return !isAiguozheOrUseType3(device);
    }

    public static boolean isVideoOnlyListDevice(Device device) {
        return isLimitedAlbum(device);
    }

    /**
     * iCatch SoCs serve one transfer at a time, and JieLi (API type 4) downloads through a single
     * playback stream. A null device gives false.
     */
    public static boolean supportsParallelDownload(Device device) {
        return device != null && !"iCatch".equals(device.soc) && device.devApiType != 4;
    }
}
