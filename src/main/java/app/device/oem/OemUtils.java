/*
 * Answers yes/no and lookup questions about what the running build and a camera may do. It
 * compares the global DalterexSDK.appMode with fixed sets of modes and matches device fields such
 * as sp, brand, model, devType, useType, capacity and params against literal values. Some methods
 * also consult the per-device capability object from AppHolder's capabilityManager, the shared
 * static SwitchableCapabilities.isNeoMe flag, or the connected device held by CameraService. The
 * varargs helpers isAppModeIn, isSpIn and isModelIn do the matching that many checks build on.
 * Other checks are composed from smaller ones, such as the live-mode pair built on the two
 * model-group tests. Every method is static, and the only write to outside state is in
 * allowsRecording, which sets a flag on the device's record info.
 */
package app.device.oem;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.video.VideoLib;

import app.kit.client.base.AppHolder;
import app.util.StringUtils;
import app.core.util.Logger;
import app.device.util.SocUtils;
import app.camera.remote.ThumbnailUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static checks keyed on DalterexSDK.appMode and device fields. Unless a method tests for null, it
 * reads the device directly, so callers must pass a non-null device.
 */
public class OemUtils {

    /**
     * Constant true, whatever the mode or device.
     */
    public static boolean isDefaultTrue() {
        return true;
    }

    /**
     * True only in the same two modes as isBrandGroupMode, and only on API level 21 or later.
     */
    public static final boolean isBrandGroupModeOnLollipop() {
        return (DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gosafe)
                && Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Log tag used by the warning logged in isGyroSupported.
     */
    public static final String TAG = "OemUtils";

    /**
     * A null device gives true before any capability lookup. For devType 7 the capability answer
     * must also be confirmed by the device's status flag. For example, supportsDeleteFile true but
     * isCanDeleteFile false gives false.
     */
    public static boolean canDeleteFile(Device device) {
        if (device == null) {
            return true;
        }
        boolean supportDel = AppHolder.getInstance().capabilityManager.getCapability(device).supportsDeleteFile();
        final int devType = device.devType;
        if (devType == 7) {
            return supportDel && device.status.isCanDeleteFile;
        }
        return supportDel;
    }

    /**
     * The checks run in order and the first match decides: use type 3, then the mode
     * isEnforcementApp tests, then a devType 7 device with the listed sp. Only that last path
     * writes to the device, setting recordInfo.goPlusResumeRecord before refusing, so calling this
     * method can have a side effect.
     */
    public static boolean allowsRecording(Device device) {
        final int useType = device.getUseType();
        if (useType == 3) {
            return false;
        }
        if (DalterexSDK.appMode == AppMode.aiguozhe) {
            return false;
        }
        if (device.devType == 7 && OemUtils.isSpIn(device, "BSD")) {
            device.recordInfo.goPlusResumeRecord = true;
            return false;
        }

        return true;
    }

    public static boolean isGyroSupported(Device device) {
        // Because && binds tighter than ||, the brand test applies only to the third sp/devType
        // pair. The first two pairs match with any brand.
        boolean result = "HYT".equalsIgnoreCase(device.sp) && device.devType == 6
                || "ARK".equalsIgnoreCase(device.sp) && device.devType == 1
                || "HUAXIN".equalsIgnoreCase(device.sp) && device.devType == 10
                && "PAPAGO".equalsIgnoreCase(device.brand);
        Logger.w(TAG, "isSupport gyro:" + result);
        return result;
    }

    /**
     * Outside one mode, or with an empty SSID, the result is null. The regex needs PPG_, then
     * letters, digits or hyphens, then an underscore, then at least one more character. So
     * "PPG_AB1_x9" gives "PPG_AB1_", while "PPG_AB1_" on its own gives null.
     */
    public static String getSsidModelPrefix(Device device) {
        if (TextUtils.isEmpty(device.ssid)) {
            return null;
        }
        if (DalterexSDK.appMode == AppMode.papago) {
            Pattern pattern = Pattern.compile("^(PPG_[A-Za-z0-9-]+_).+");
            Matcher matcher = pattern.matcher(device.ssid);
            if (matcher.find()) {
                String prefix = matcher.group(1);
                if (prefix != null && device.ssid.startsWith(prefix)) {
                    return prefix;
                }
            }
        }
        return null;
    }

    /**
     * Returns a fixed pair: the first value is 4 in every mode, and the second is 16 in one mode
     * and 22 otherwise.
     */
    public static Pair<Integer, Integer> getSegmentLimits(final Device device) {
        if (OemUtils.isAppModeIn(AppMode.veecar)) {
            return Pair.create(4, 16);
        }
        return Pair.create(4, 22);
    }

    /**
     * Same as getSegmentLimits, with the first value raised from 4 to 8.
     */
    public static Pair<Integer, Integer> getSegmentLimitsWide(final Device device) {
        if (OemUtils.isAppModeIn(AppMode.veecar)) {
            return Pair.create(8, 16);
        }
        return Pair.create(8, 22);
    }

    /**
     * Gives the same result as isSingleBrandApp, which goes through isAppModeIn.
     */
    public static boolean isSingleBrandMode() {
        return DalterexSDK.appMode == AppMode.onreal;
    }

    /**
     * A two-mode group that isPipSupported delegates to; isDefaultBrandGroup adds a third mode to
     * the same pair.
     */
    public static boolean isBrandGroupMode() {
        return DalterexSDK.appMode == AppMode.papago ||
                DalterexSDK.appMode == AppMode.gosafe;
    }

    /**
     * True in exactly two modes.
     */
    public static boolean isTwinBrandApp() {
        return OemUtils.isAppModeIn(AppMode.geqimo, AppMode.faninso);
    }

    public static boolean isSingleBrandApp() {
       return OemUtils.isAppModeIn(AppMode.onreal);
    }

    /**
     * False for any device outside one mode; within that mode it is a case-insensitive match of sp
     * against one value.
     */
    public static boolean isDsjDevice(final Device dev) {
        if (OemUtils.isAppModeIn(AppMode.aiguozhe)) {
            return OemUtils.isSpIn(dev, "DSJ");
        }
        return false;
    }

    /**
     * Decided by the app mode alone, which is why isDirectPlayMode can pass null.
     */
    public static boolean isEnforcementApp(Device device) {
        return AppMode.aiguozhe == DalterexSDK.appMode;
    }

    /**
     * True for five fixed modes and false for all others.
     */
    public static boolean isSpecialAppMode() {
        if (AppMode.papago      == DalterexSDK.appMode ||
                AppMode.gocam   == DalterexSDK.appMode ||
                AppMode.peztio  == DalterexSDK.appMode ||
                AppMode.navycrest == DalterexSDK.appMode||
                AppMode.gosafe    == DalterexSDK.appMode) {
            return true;
        }
        return false;
    }

    /**
     * A model in either group counts; A11 with a 0110 capability string is in both.
     */
    public static boolean isGroupedCameraModel(final Device device) {
        return isG10FamilyModel(device) || isCapability0110Model(device);
    }

    /**
     * False when the brand matches (case-insensitively), when either of two modes is active, or
     * when the model is "NA". A null brand or model does not throw, because the literal is the
     * receiver of each comparison.
     */
    public static boolean isCameraSupported(final Device device) {
        return !("pasens".equalsIgnoreCase(device.brand) || DalterexSDK.appMode == AppMode.kycam2
                || DalterexSDK.appMode == AppMode.lenovo || "NA".equalsIgnoreCase(device.model));
    }

    /**
     * Order matters: four modes answer true first, then one mode answers false, and only after
     * that is sp consulted. So a null device gives false unless one of those four modes is active.
     */
    public static boolean isCzsFamily(final Device dev) {
        if (DalterexSDK.appMode == AppMode.fitcamx || DalterexSDK.appMode == AppMode.skycamm
                || DalterexSDK.appMode == AppMode.motocam || DalterexSDK.appMode == AppMode.gaadicam) {
            return true;
        }
        if (DalterexSDK.appMode == AppMode.lenovo) {
            return false;
        }
        if (dev != null) {
            return "CZS".equalsIgnoreCase(dev.sp);
        }
        return false;
    }

    /**
     * Use type 3, a voiceMicrophone value of -1, any of four modes, or the shared isNeoMe flag
     * each give false; every other case gives true.
     */
    public static boolean isVoiceMicSupported(final Device device) {
        if (device.getUseType() == 3) {
            return false;
        }
        if (device.params.voiceMicrophone == -1) {
            return false;
        }
        if (DalterexSDK.appMode == AppMode.honourrobot
                || DalterexSDK.appMode == AppMode.hpmizhi
                || DalterexSDK.appMode == AppMode.mufuvideo
                || DalterexSDK.appMode == AppMode.aiguozhe) {
            return false;
        }
        if (SwitchableCapabilities.isNeoMe) {
            return false;
        }
        return true;
    }

    /**
     * sp and brand are compared case-sensitively and the model case-insensitively. A11 is also in
     * the 0110 group, which hasBasicLiveModes has to account for.
     */
    public static boolean isG10FamilyModel(Device device) {
        if (("JGHT".equals(device.sp) || "JINGUANG".equals(device.sp)) && "SARGO".equals(device.brand)) {
            return "G10".equalsIgnoreCase(device.getModel())
                    || "G10+".equalsIgnoreCase(device.getModel())
                    || "A11".equalsIgnoreCase(device.getModel());
        }
        return false;
    }

    /**
     * Both candidate sets also need devCapabilityStr to equal "0110" exactly, so a model in either
     * set that reports any other string gives false.
     */
    public static boolean isCapability0110Model(final Device device) {
        boolean s2Model = "JGHT".equals(device.sp) && "Motocam".equals(device.brand)
                && "S2".equalsIgnoreCase(device.getModel());
        boolean g20Model = ("JGHT".equals(device.sp) || "JINGUANG".equals(device.sp)) && "SARGO".equals(device.brand)
                && ("A11".equalsIgnoreCase(device.getModel())
                || "G20".equalsIgnoreCase(device.getModel())
                || "G20Pro".equalsIgnoreCase(device.getModel())
                || "A9PRO".equalsIgnoreCase(device.getModel()));
        return (s2Model || g20Model) && "0110".equals(device.capacity.devCapabilityStr);
    }

    /**
     * The mode and use-type pair refuses first. Otherwise either the capability object's
     * supportsLockVideo field or a capacity value of 1 is enough.
     */
    public static boolean canLockVideo(Device device) {
        if (DalterexSDK.appMode == AppMode.papago && device.getUseType() == 3) {
            return false;
        }

        return AppHolder.getInstance().capabilityManager.getCapability(device).supportsLockVideo
                || device.capacity.canLockVideo == 1;
    }

    /**
     * devApiType 7 or 8 refuses in any mode. A null device skips that test and leaves the answer
     * to the four-mode list.
     */
    public static boolean isApiFeatureSupported(final Device device) {
        if (device != null) {
            final int devApiType = device.devApiType;
            if (devApiType == 8 || devApiType == 7) {
                return false;
            }
        }
        return !OemUtils.isAppModeIn(AppMode.redtiger, AppMode.wolfbox, AppMode.asanicam, AppMode.veecar);
    }

    /**
     * Short-circuits on isCanCopy and a non-null list, then uses sdcard as an index into
     * storageList. Only an entry whose type is the string "0" allows copying.
     */
    public static boolean canCopyToSdCard(Device device) {
        return device != null && device.params.isCanCopy
                && device.params.storageList != null
                && device.params.storageList.get(device.params.sdcard).type.equals("0");
    }

    /**
     * Case-insensitive model match, true in one mode only.
     */
    public static boolean isB100Model(final Device device) {
        return DalterexSDK.appMode == AppMode.papago &&
                "B100".equalsIgnoreCase(device.model);
    }

    /**
     * Compares the global mode by identity with each argument. A null or empty array gives false,
     * so calling this with no arguments is false.
     */
    public static boolean isAppModeIn(final AppMode... am) {
        if (am == null || am.length == 0) {
            return false;
        }
        for (AppMode mode: am) {
            if (DalterexSDK.appMode == mode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive. A null or empty model on the device, or a null or empty list, gives false;
     * the device itself must not be null.
     */
    public static boolean isModelIn(final Device d, final String... modelArr) {
        if (!TextUtils.isEmpty(d.model) && modelArr != null && modelArr.length != 0) {
            for (String model: modelArr) {
                if (model.equalsIgnoreCase(d.model)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same matching as isModelIn, applied to the device's sp.
     */
    public static boolean isSpIn(final Device d, final String... spArr) {
        if (!TextUtils.isEmpty(d.sp) && spArr != null && spArr.length != 0) {
            for (String sp: spArr) {
                if (sp.equalsIgnoreCase(d.sp)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The two isBrandGroupMode modes plus one more.
     */
    public static boolean isDefaultBrandGroup() {
        return DalterexSDK.appMode == AppMode.papago ||
                DalterexSDK.appMode == AppMode.Viidure ||
                DalterexSDK.appMode == AppMode.gosafe;
    }

    /**
     * Three cases: one mode gets a fixed list, a second builds the prefix from the device SSID,
     * and every other mode gets the default list. Only the second case reads the device, so a null
     * device fails there alone.
     */
    public static String[] getSsidPrefixes(Device device) {
        switch (DalterexSDK.appMode) {
            case papago:
                return new String[]{
                        "F666_", "PAPAGO_", "P100pro_I6-", "S100pro_I6-", "P500pro_",
                        "PPG_S60_", "P600_", "F888_", "GS970_", "S36-4K-", "PAPAGO-N291-", "PAPAGO-N291S-", "S200pro_",
                        "RayP_", "PPG_S60-", "Ray9_", "P200pro-", "MotoOne-", "GS110-",
                        "P5_", "F300_", "PAPAGO-Moto3-", "GS560WiFi-", "PPG_S60P_", "PAPAGO-Moto5-", "P6_", "P300P_",
                        "G360_", "N200_", "P200_", "N200pro_", "P100plus_", "P200_",
                        "S100plus_", "N200pro_", "P100plus_", "F222_", "S200plus_", "Ray500_",
                        "G640_", "G620_"
                };
            case kycam2:
                String deviceSsid = device.ssid;
                if (StringUtils.isNotEmpty(deviceSsid)) {
                    // 根据 “_” 或者“-” 分割
                    String[] split = deviceSsid.split("_|-");
                    // Example: "AB-12_c" splits into ["AB","12","c"], and the first part has
                    // length 2, so the prefix is "AB-". An SSID with no separator, or whose first
                    // part is over 10 characters, falls through to the fixed default.
                    if (split.length > 1 && split[0].length() <= 10) {
                        // the prefix is the first SSID part followed by its separator
                        return new String[]{deviceSsid.substring(0, split[0].length() + 1)};
                    }
                }
                return new String[]{"MT53_"};
            default:
                return new String[]{
                        "DB-1_", "WJC_", "WJC-", "hp_", "NVT_", "SAMEUO_", "FISANG-", "SUNLINK", "CARDV-", "CarDV_",
                        "XB", "D1Plus-", "GS560WiFi-", "MT", "CAR-", "car-", "car_", "Lhd_", "youpuda_", "YPD_", "CAR_",
                        "H6_", "BDDVR_", "HiDvr_", "himc_", "Playing_", "car boy dvr", "P5_", "hp_", "HALO ",
                        "CVR_", "M-", "D100_", "BSJ_", "X9_", "H2930_", "H2980_", "R815_", "SUNLINK", "HimDvr_", "LLHT301_",
                        "DY831_", "D101_", "Peztio_", "NPD_", "hp_", "wifi_camera_ac54_", "MATEGO-", "Numbus-",
                        "Midland ", "GPCVR_", "GPLUSPRO", "PILOT ", "BD_", "fvDvr_",
                        "GS970_", "S36-4K-", "RayP_", "Ray9_", "BSJ_S8PRO_", "Onlook_"
                };
        }
    }

    /**
     * devType 4 matches with any sp. devType 1 matches unless sp is one of two excluded values,
     * compared case-insensitively.
     */
    public static boolean isStandardDvr(Device device) {
        return (device.devType == 1 &&
                !"Goke".equalsIgnoreCase(device.sp) &&
                !"GSHJ".equalsIgnoreCase(device.sp))
                || device.devType == 4;
    }

    /**
     * Suffix test on the lower-cased name: a ts ending always qualifies, and a mov ending
     * qualifies only when the connected device's sp matches. A candidate then needs VideoLib's
     * approval. For example, "a.MOV" with no connected device gives false without consulting
     * VideoLib.
     */
    public static boolean isConvertibleVideo(String filename) {
        boolean isConvertible = false;
        if (filename.toLowerCase().endsWith("ts")) {
            isConvertible = true;
        } else if (filename.toLowerCase().endsWith("mov")) {
            Device curConnectedDevice = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
            if (curConnectedDevice != null && "HUAXIN".equalsIgnoreCase(curConnectedDevice.sp)) {
                isConvertible = true;
            }
        }
        if (isConvertible) {
            isConvertible = VideoLib.getInstance().isSupportConvertCodeCWhenDown(filename);
        }
        return isConvertible;
    }

    /**
     * True in one mode only.
     */
    public static boolean isCalverelApp() {
        return DalterexSDK.appMode == AppMode.pelseedashcam;
    }

    /**
     * False for four modes and true for every other mode.
     */
    public static boolean isNotRestrictedApp() {
        if (DalterexSDK.appMode == AppMode.zjty
                || DalterexSDK.appMode == AppMode.heaboli
                || DalterexSDK.appMode == AppMode.lincoln
                || DalterexSDK.appMode == AppMode.changma) {
            return false;
        }
        return true;
    }

    /**
     * Use type 3 gives true in any mode; otherwise only one mode gives true.
     */
    public static boolean isOem2024NewUi(Device device) {
        if (device.getUseType() == 3) {
            return true;
        }
        return DalterexSDK.appMode == AppMode.aiguozhe;
    }

    /**
     * With the brand match, eight devType values qualify (1, 2, 3, 6, 8, 9, 10, 11). Without it
     * only 8 qualifies, so devType 8 is true for any brand.
     */
    public static boolean isBrandRecorder(Device device) {
        if ("PAPAGO".equalsIgnoreCase(device.brand)) {
            final int devType = device.devType;
            return devType == 2 || devType == 1 || devType == 6 || devType == 9
                    || devType == 10|| devType == 3 || devType == 8 || devType == 11;
        }
        return device.devType == 8;
    }

    /**
     * Decided by the app mode alone.
     */
    public static boolean isDvrApp(Device device) {
        return DalterexSDK.appMode == AppMode.nicedvr;
    }

    /**
     * Case-sensitive, unlike most of the sp checks in this class.
     */
    public static boolean isRoadrayDevice(Device device) {
        return "ROADRAY".equals(device.sp);
    }

    /**
     * The live OSD and video OSD params must both equal 1.
     */
    public static boolean isOsdEnabled(Device device) {
        return device.params.displayLiveOSD == 1 && device.params.videoOsd == 1;
    }

    /**
     * The capacity flag gates everything, and without it the answer is false. With it, a brand
     * match limits true to two models, a matching sp gives true, and any other device gives false.
     */
    public static boolean needsStopRecordOnMicSwitch(final Device device) {
        if (!device.capacity.isNeedStopRecWhenMicSwitch) {
            return false;
        }
        if ("PAPAGO".equalsIgnoreCase(device.brand)) {
            return "F666".equalsIgnoreCase(device.getModel()) || "p200pro".equalsIgnoreCase(device.getModel());
        }
        if ("ZHENXIANG".equalsIgnoreCase(device.sp)) {
            return true;
        }
        if (device.devType == 2 || SwitchableCapabilities.isNeoMe) {
            // no special handling for these providers
            if ("LELIAN".equals(device.sp)) {
            } else if ("LUKE".equals(device.sp)) {
            } else if ("JIMU".equals(device.sp)) {
            }
            return false;
        }
        return false;
    }

    /**
     * Constant true.
     */
    public static boolean isAlwaysSupported() {
        return true;
    }

    /**
     * Constant true.
     */
    public static boolean isAlwaysEnabled() {
        return true;
    }

    /**
     * One mode reports no battery for any device; otherwise a batteryCapactiy of 0 or below counts
     * as none.
     */
    public static boolean hasBattery(Device device) {
       if (DalterexSDK.appMode == AppMode.looking) {
           return false;
       }
       return device.status.batteryCapactiy > 0;
    }

    /**
     * The joyhouse and akeeyo forms ask for order details instead, so only the other modes insist
     * on a contact.
     */
    public static boolean isContactRequired() {
        return !isAppModeIn(AppMode.joyhouse, AppMode.akeeyo);
    }

    /**
     * Enforcement builds do not record from the app (see allowsRecording), so a connected camera
     * is entered through the play icon and shows the connection row instead of the record info.
     */
    public static boolean isDirectPlayMode() {
        return isEnforcementApp(null);
    }

    /**
     * The head-unit (daping) builds run with their permissions granted by the system.
     */
    public static boolean isPermissionCheckDisabled() {
        return SocUtils.isDapingMode();
    }

    /**
     * Front and rear video side by side is offered by the brand-group builds.
     */
    public static boolean isPipSupported() {
        return isBrandGroupMode();
    }

    /**
     * The head-unit (daping) builds show one home page instead of the tab strip.
     */
    public static boolean isSingleTabMode() {
        return SocUtils.isDapingMode();
    }

    /**
     * A device whose capability has no live preview works with its files only.
     */
    public static boolean isFileOnlyDevice(Device device) {
        // The capability lookup must return an object for this device, and the result is the
        // inverse of its supportsPreview answer.
        return !AppHolder.getInstance().capabilityManager.getCapability(device).supportsPreview();
    }

    /**
     * GeneralPlus cameras (devType 7) stream a reduced live picture.
     */
    public static boolean isResWarnNeeded(Device device) {
        return device.devType == 7;
    }

    /**
     * The 0110 capability group has three snapshot and six record live modes.
     */
    public static boolean hasFullLiveModes(Device device) {
        return isCapability0110Model(device);
    }

    /**
     * The G10 family has two snapshot and four record live modes; a model in both groups counts
     * as full.
     */
    public static boolean hasBasicLiveModes(Device device) {
        // For example, A11 with devCapabilityStr "0110" is in both groups, so the result is false.
        // A11 with any other string is only in the G10 group, so the result is true.
        return isG10FamilyModel(device) && !hasFullLiveModes(device);
    }

    /**
     * A file-only device records audio with the same recorder, so audio recording stops first.
     */
    public static boolean needStopAudioRecord(Device device) {
        return isFileOnlyDevice(device);
    }

    /**
     * iCatch SoCs serve one stream at a time.
     */
    public static boolean needStopPreviewForMic(Device device) {
        return "iCatch".equals(device.soc);
    }

    /**
     * iCatch SoCs serve one stream at a time; API type 3 cannot take a photo while streaming.
     */
    public static boolean needStopPreviewForSnapshot(Device device) {
        // The SoC name is compared case-sensitively, and either condition alone is enough.
        return "iCatch".equals(device.soc) || device.devApiType == 3;
    }

    /**
     * Audio recording uses the microphone, so it follows the same capacity flag as the mic switch.
     */
    public static boolean needStopRecForAudioRecord(Device device) {
        return device.capacity.isNeedStopRecWhenMicSwitch;
    }

    /**
     * Cameras that serve their own full-size thumbnails get them fetched ahead of the queue. A
     * null device (none connected) gives false.
     */
    public static boolean needsBigThumbnailFirst(Device device) {
        return device != null && ThumbnailUtils.supportsRemoteThumbnail(device);
    }

    /**
     * The playback OSD shows the GPS data, so the device must report GPS.
     */
    public static boolean isSupportOsd(Device device) {
        return device.capacity.gps == 1;
    }

    /**
     * Motocam builds with a Motocam-branded camera.
     */
    public static boolean hasMotocamCapability(Device device) {
        // The mode test runs first, and the null check comes before the brand read so a null
        // device gives false.
        return DalterexSDK.appMode == AppMode.motocam && device != null && "Motocam".equalsIgnoreCase(device.brand);
    }

}
