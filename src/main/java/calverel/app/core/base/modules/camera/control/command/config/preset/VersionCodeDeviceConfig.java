/*
 * Builds and maintains the table of camera command strings, keyed by command enum name, for
 * devices whose options are chosen from a version code held in VersionCodes.ouliCode. initCommands
 * and initBasicCommands write fixed entries into the inherited commands map and then call
 * applyVersionCode, which overwrites resolution, parking, watermark, sensor and clip-duration
 * entries. Because those entries are overwritten, applyVersionCode must run after the fixed puts,
 * and initCommands calls initDefaults last. createForDevice picks a brand-specific subclass from
 * the device brand string, falling back to this class. The shared state is the inherited commands
 * map and device field, plus the static version code read on each apply.
 */
package calverel.app.core.base.modules.camera.control.command.config.preset;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.util.StringUtils;
import calverel.app.core.base.modules.camera.control.command.CommandHelper;
import calverel.app.core.base.modules.camera.control.command.VersionCodes;
import calverel.app.core.base.modules.camera.control.command.config.CmdEntry;
import calverel.app.core.base.modules.camera.control.command.config.DeviceConfig;
import calverel.app.core.base.modules.camera.control.command.config.brand.PasensConfig;
import calverel.app.core.base.modules.camera.control.command.config.brand.PeztioConfig;
import calverel.app.core.base.modules.camera.control.command.config.brand.HpConfig;
import calverel.app.core.base.modules.camera.control.command.config.brand.WjcConfig;
import app.core.util.Logger;

import static com.dalterex.app.core.custom.api.AbsApi.*;

/**
 * Subclass of DeviceConfig whose command table depends on the version code; the brand configs
 * returned by createForDevice are imported subclasses that can override these entries.
 */
public class VersionCodeDeviceConfig extends DeviceConfig {
    /**
     * Runs the parent defaults first, then calls CommandHelper.putDefault for the wide-dynamic and
     * screen-saver keys; initCommands calls this as its final step, after applyVersionCode has
     * run.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();
        CommandHelper.putDefault(commands, Config_Video_WideDynamic);
        CommandHelper.putDefault(commands,Config_Device_ScreenSaverDuration);
    }
    /**
     * Fills the full command table: the parent commands first, then keep-alive, version, settings,
     * album listing and management entries, then version-code overrides, then defaults.
     */
    @Override
    public void initCommands() {
        super.initCommands();
        /* 保活 */
        commands.put(Basic_Msg_MailBox.name(), new CmdEntry("set&property=StreamStatus&value=ON"));
        // Both mailbox entries are plain query or set strings with no value lists, so they take
        // the single-argument CmdEntry form.
        commands.put(Basic_Msg_MailBox_2.name(), new CmdEntry("get&property=Camera.Preview.MJPEG.status.*"));
        // device must be non-null here because its sp field is read; a null sp simply fails
        // equalsIgnoreCase and still yields the heartbeat command, while a matching sp (any letter
        // case) stores an empty command string.
        String cmdString = "OULI".equalsIgnoreCase(device.sp) ? "" : "set&property=Heartbeat";
        // The empty string is still stored as an entry rather than leaving the key out, so the key
        // is always present after this line.
        commands.put(Basic_Msg_MailBox_3.name(), new CmdEntry(cmdString));
        /* 版本号 */
        commands.put(DEV_GET_VERSION.name(), new CmdEntry("get&property=Camera.menu.FWVersion"));

        // Multi-argument entries pass a set prefix ending in value=, a property name and a raw
        // value array; the optional second array has the same length, so each raw value lines up
        // by position with its display text, e.g. LEVEL2 with Middle.
        commands.put(Config_Snapshot_SensorLevel.name(), new CmdEntry("set&property=GSensor&value="
                , "Camera.Menu.GSensor"
                , new String[]{"LEVEL4", "LEVEL2", "LEVEL0", "OFF"}
                , new String[]{"High", "Middle", "Low", "OFF",}));
        // Only a starting value: applyVersionCode replaces this entry when character 9 of the code
        // is 0 to 3 and leaves it unchanged otherwise, including when the code is empty.
        commands.put(Config_Video_FileDuration.name(), new CmdEntry("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime", new String[]{"1MIN", "2MIN", "3MIN"}));
        // These two parking entries match the ones applyVersionCode writes for character 4 equal
        // to '1'; other values of that character replace them, reset them via putDefault, or leave
        // them unchanged.
        commands.put(Config_Parking_RecFrame.name(), new CmdEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s"}));
        commands.put(Config_Parking_DurationLimit.name(), new CmdEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));

        // Each album category has a pair of entries: dir for the front listing and reardir for the
        // rear listing, with the same property and format=all.
        commands.put(Album_Event_FileList.name(), new CmdEntry("dir&property=Event&format=all"));
        commands.put(Album_Event_Rear_FileList.name(), new CmdEntry("reardir&property=Event&format=all"));
        commands.put(Album_Video_FileList.name(), new CmdEntry("dir&property=Normal&format=all"));
        commands.put(Album_Video_Rear_FileList.name(), new CmdEntry("reardir&property=Normal&format=all"));

        commands.put(Album_Photo_FileList.name(), new CmdEntry("dir&property=Photo&format=all"));
        commands.put(Album_Photo_Rear_FileList.name(), new CmdEntry("reardir&property=Photo&format=all"));

        commands.put(Album_Park_FileList.name(), new CmdEntry("dir&property=Parking&format=all"));
        commands.put(Album_Park_Rear_FileList.name(), new CmdEntry("reardir&property=Parking&format=all"));

        // Format and factory reset are fixed action strings that carry the value inline, so they
        // take no value arrays.
        commands.put(Manage_Sdcard_Format.name(), new CmdEntry("set&property=SD0&value=format"));
        commands.put(Manage_Reset_Config.name(), new CmdEntry("set&property=FactoryReset&value=FactoryReset"));
        // Raw mirror codes map by position to texts: 11 to OFF, 01 to hormirror, 10 to verflip.
        commands.put(Config_Rear_Mirror.name(), new CmdEntry("set&property=Camera.Menu.MirrorFlip&value=", "Camera.Menu.MirrorFlip", new String[]{"11", "01", "10"} , new String[]{"OFF","hormirror", "verflip"} ));
        // Must come after the fixed puts above, because it overwrites several of the same keys;
        // swapping the order would let the fixed entries replace the version-code choices.
        applyVersionCode();
        // Called last so its putDefault calls run on the table after the version code has been
        // applied.
        initDefaults();
    }
    /**
     * Returns a new, uninitialised config for the device; the parameter shadows the device field,
     * and only brand and model are read.
     */
    @Override
    public DeviceConfig createForDevice(Device device) {
        VersionCodeDeviceConfig config = new VersionCodeDeviceConfig();
        // Both model and brand must be non-empty before the brand is checked; otherwise, or when
        // the brand matches none of the four cases, the plain VersionCodeDeviceConfig made above
        // is returned.
        if(!StringUtils.isEmpty(device.model) && !StringUtils.isEmpty(device.brand)) {
            // A String switch compares with equals, so the match is case-sensitive. "hp" does not
            // select HpConfig.
            switch (device.brand) {
                case "pasens":
                    config = new PasensConfig();
                    break;
                case "HP":
                    config = new HpConfig();
                    break;
                case "WJC":
                    config = new WjcConfig();
                    break;
                case "PEZTIO":
                    config = new PeztioConfig();
                    break;
            }
        }
        // The result is always a new object and never this instance, so callers get a config
        // separate from the current one.
        return config;
    }

    @Override
    public void onDeviceChanged(Device device) {
        super.onDeviceChanged(device);
    }

    /**
     * Lighter initialisation path: it writes the same three keep-alive entries as initCommands and
     * applies the version code, but does not call initDefaults.
     */
    @Override
    public void initBasicCommands() {
        super.initBasicCommands();
        /* 保活 */
        commands.put(Basic_Msg_MailBox.name(), new CmdEntry("set&property=StreamStatus&value=ON"));
        commands.put(Basic_Msg_MailBox_2.name(), new CmdEntry("get&property=Camera.Preview.MJPEG.status.*"));
        // Same rule as in initCommands: a device sp matching this value in any letter case gets an
        // empty heartbeat command.
        String cmdString = "OULI".equalsIgnoreCase(device.sp) ? "" : "set&property=Heartbeat";
        commands.put(Basic_Msg_MailBox_3.name(), new CmdEntry(cmdString));
        // Applying the version code here means the basic table also receives the resolution,
        // parking, watermark, sensor and duration entries, not just the keep-alive ones.
        applyVersionCode();
    }

    /**
     * Adjusts the commands to the version code: chars 2-3 pick the resolutions, char 4 the parking
     * options, char 7 the watermark, char 8 the parking guard, char 9 the clip duration.
     */
    public void applyVersionCode() {
        // The code is read from a static field on each call, so a call made before that field is
        // set sees an empty or null value and changes nothing.
        String code = VersionCodes.ouliCode;
        Logger.w(TAG, " acme ver code:" + code);
        // With a non-empty code, the string must be at least ten characters long: substring(2, 4)
        // and charAt(4), (7), (8) and (9) throw StringIndexOutOfBoundsException on shorter input.
        if (!StringUtils.isEmpty(code)) {
            Logger.w(TAG, "use acme's ver code.");
            // Fallback pair used when characters 2-3 match no case below, for example "08" or
            // "10", which keeps two entries: 1080P30 shown as 1080P and 720P30 shown as 720P.
            String[] resolutionRawValues = new String[]{"1080P30", "720P30"};
            String[] resolutionTexts = new String[]{"1080P", "720P"};
            switch (code.substring(2, 4)) {
                case "00":
                    resolutionRawValues = new String[]{"1080P30", "720P30"};
                    resolutionTexts = new String[]{"1920x1080 30fps", "1280x720 30fps"};
                    break;
                case "01":
                    resolutionRawValues = new String[]{"1080P30", "1080P25", "720P30", "720P25"};
                    resolutionTexts = new String[]{"1080P@30", "1080P@25", "720P@30", "720P@25"};
                    break;
                case "02":
                    resolutionRawValues = new String[]{"1296P30", "1080P30", "720P30"};
                    resolutionTexts = new String[]{"1296P@30", "1080P@30", "720P@30"};
                    break;
                case "03":
                    resolutionRawValues = new String[]{"1080P30", "720P30", "1080P27.5", "720P27.5"};
                    resolutionTexts = new String[]{"1080P@30", "720P@30", "1080P@27.5", "720P@27.5"};
                    break;
                case "04":
                    resolutionRawValues = new String[]{"1080P30", "720P29.1"};
                    resolutionTexts = new String[]{"1080P", "720P"};
                    break;
                case "05":
                    resolutionRawValues = new String[]{"1296P30", "720P30"};
                    resolutionTexts = new String[]{"1296P", "720P"};
                    break;
                case "07":
                    resolutionRawValues = new String[]{"1080P27.5", "720P27.5"};
                    resolutionTexts = new String[]{"1920X1080 27.5fps", "1280X720 27.5fps"};
                    break;
                // Cases "09" and "13" give identical resolution lists.
                case "09":
                    resolutionRawValues = new String[]{"2160P30fps", "1440P30fps", "1080P30fps"};
                    resolutionTexts = new String[]{"2160P", "1440P", "1080P"};
                    break;
                case "13":
                    resolutionRawValues = new String[]{"2160P30fps", "1440P30fps", "1080P30fps"};
                    resolutionTexts = new String[]{"2160P", "1440P", "1080P"};
                    break;
                case "14":
                    resolutionRawValues = new String[]{"1600P30fps", "1080P30fps", "720P30fps"};
                    resolutionTexts = new String[]{"1600P", "1080P", "720P"};
                    break;
                case "15":
                    resolutionRawValues = new String[]{"2160P30FPS", "1440P30FPS", "1080P30FPS"
                            , "2160P25FPS", "1440P25FPS", "1080P25FPS"};
                    resolutionTexts = new String[]{"2160P 30fps", "1440P 30fps", "1080P 30fps"
                            , "2160P 25fps", "1440P 25fps", "1080P 25fps"};
                    break;
                case "16":
                    resolutionRawValues = new String[]{"1600P30FPS", "1440P30FPS", "1080P30FPS", "720P30FPS"};
                    resolutionTexts = new String[]{"1600P", "1440P", "1080P", "720P"};
                    // For two app modes, code "16" replaces the list chosen just above, so those
                    // modes get 1440P30 down to 720P30 with fps texts instead of 1600P30FPS and
                    // the others.
                    if (DalterexSDK.appMode == AppMode.peztio || DalterexSDK.appMode == AppMode.navycrest) {
                        resolutionRawValues = new String[]{"1440P30", "1296P30", "1080P30", "720P30"};
                        resolutionTexts = new String[]{"1440P 30fps", "1296P 30fps", "1080P 30fps", "720P 30fps"};
                    }
                    break;
                case "17":
                    resolutionRawValues = new String[]{"1440P30FPS", "1080P30FPS", "720P30FPS"};
                    resolutionTexts = new String[]{"1440P", "1080P", "720P"};
                    break;
                case "18":
                    resolutionRawValues = new String[]{"1296P", "1080P"};
                    resolutionTexts = new String[]{"1296P", "1080P"};
                    break;
                case "19":
                    resolutionRawValues = new String[]{"2160P30fps", "1600P30fps", "1440P30fps", "1080P30fps"};
                    resolutionTexts = new String[]{"2160P", "1600P", "1440P", "1080P"};
                    break;
                case "20":
                    resolutionRawValues = new String[]{"1080P", "720P"};
                    resolutionTexts = new String[]{"1080P", "720P"};
                    break;
                case "21":
                    resolutionRawValues = new String[]{"2160P25fps", "1440P25fps", "1080P25fps"};
                    resolutionTexts = new String[]{"2160P 25fps", "1440P 25fps", "1080P 25fps"};
                    break;
                case "22":
                    resolutionRawValues = new String[]{"1944P30FPS", "1600P30FPS", "1440P30FPS"};
                    resolutionTexts = new String[]{"1944P", "1600P", "1440P"};
                    break;
                case "23":
                    resolutionRawValues = new String[]{"1440P30FPS", "1080P60FPS", "1080P30FPS"};
                    resolutionTexts = new String[]{"1440P 30fps", "1080P 60fps", "1080P 30fps"};
                    break;
                case "24":
                    resolutionRawValues = new String[]{"1080P25", "720P25"};
                    resolutionTexts = new String[]{"1080P", "720P"};
                    break;
                case "25":
                    resolutionRawValues = new String[]{"1440P30FPS", "1080P30FPS"};
                    resolutionTexts = new String[]{"1440P", "1080P"};
                    break;
                case "26":
                    resolutionRawValues = new String[]{"1440P30fps", "1080P30fps"};
                    resolutionTexts = new String[]{"2.5K+1080P", "1080P+1080P"};
                    break;
                case "28":
                    // With more than one camera, the texts show the front and rear resolutions
                    // joined by +, and the list drops to two choices; with one camera, three raw
                    // values at different frame rates are offered.
                    if (device.params.getCamCount(device) > 1) {
                        resolutionRawValues = new String[]{"2160P30FPS","1440P30FPS"};
                        resolutionTexts = new String[]{"2160P+1080P","1440P+1080P"};
                    } else {
                        resolutionRawValues = new String[]{"2160P30FPS","1440P60FPS","1080P120FPS"};
                        resolutionTexts = new String[]{"2160P","1440P","1080P"};
                    }
                    break;
                case "29":
                    resolutionRawValues = new String[]{"2160P30FPS","1440P30FPS"};
                    resolutionTexts = new String[]{"4K+2.5K","2.5K+2.5K"};
                    break;
                case "31":
                    resolutionRawValues = new String[]{"2160P25FPS", "1440P30FPS", "1080P60FPS","1080P30FPS"};
                    resolutionTexts = new String[]{"3840x2160 25fps HDR", "2560x1440 30fps HDR", "1920x1080 60fps HDR","1920x1080 30fps HDR"};
                    break;
                case "32":
                    resolutionRawValues = new String[]{"2160P30FPS","1440P30FPS","1080P30FPS"};
                    resolutionTexts = new String[]{"4K+1080P","2.5K+1080P","1080P+1080P"};
                    break;
                case "33":
                    if (device.params.getCamCount(device) > 1) {
                        resolutionRawValues = new String[]{"2160P30FPS","1440P30FPS"};
                        resolutionTexts = new String[]{"2160P+1440P","1440P+1440P"};
                    } else {
                        resolutionRawValues = new String[]{"2160P30FPS","1440P30FPS"};
                        resolutionTexts = new String[]{"2160P","1440P"};
                    }
                    break;
                case "34":
                    resolutionRawValues = new String[]{"1440P30FPS", "1080P30FPS"};
                    resolutionTexts = new String[]{"2560x1440 30fps WDR", "1920x1080 30fps WDR",};
                    break;
                case "35":
                    resolutionRawValues = new String[]{"1440P30FPS", "1080P60FPS", "1080P30FPS",};
                    resolutionTexts = new String[]{"2560x1440 30fps HDR", "1920x1080 60fps HDR","1920x1080 30fps HDR",};
                    break;
                case "36":
                    resolutionRawValues = new String[]{"2160P30FPS","1440P30FPS"};
                    resolutionTexts = new String[]{"4K","2K"};
                    break;
                case "37":
                    resolutionRawValues = new String[]{"1440P25FPS", "1080P30FPS",};
                    resolutionTexts = new String[]{"1440P 25FPS","1080P 30FPS"};
                    break;
                case "38":
                    resolutionRawValues = new String[]{"1440P27.5FPS", "1080P55FPS","1080P27.5FPS"};
                    resolutionTexts = new String[]{"2560x1440 27.5fps WDR", "1920x1080 55fps WDR", "1920x1080 27.5fps HDR"};
                    break;
                case "39":
                    resolutionRawValues = new String[]{"1440P30FPS","1080P30FPS"};
                    resolutionTexts = new String[]{"2K","1080P"};
                    break;
            }
            // Written for every non-empty code, even when characters 2-3 match no case, so the
            // resolution entry always replaces any earlier one.
            commands.put(Config_Video_RecordResolution.name(), new CmdEntry("set&property=Videores&value=", "Camera.Menu.VideoRes"
                    , resolutionRawValues
                    , resolutionTexts));

            // Character 4 selects the parking options. Values '5', '8', '9' and letters match no
            // case and leave both parking entries as initCommands or the parent set them.
            switch (code.charAt(4)) {
                case '0':
                    CommandHelper.putDefault(commands, Config_Parking_RecFrame);
                    // For two app modes, only the frame entry is reset, so the duration-limit
                    // entry keeps its earlier value.
                    if(AppMode.papago != DalterexSDK.appMode && AppMode.gosafe != DalterexSDK.appMode) {
                        CommandHelper.putDefault(commands, Config_Parking_DurationLimit);
                    }
                    break;
                case '1':
                    commands.put(Config_Parking_RecFrame.name(), new CmdEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s"}));
                    commands.put(Config_Parking_DurationLimit.name(), new CmdEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));
                    break;
                case '2':
                    commands.put(Config_Parking_RecFrame.name(), new CmdEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"OFF", "1fps/s", "2fps/s", "5fps/s"}));
                    commands.put(Config_Parking_DurationLimit.name(), new CmdEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));
                    break;
                case '3':
                    commands.put(Config_Parking_RecFrame.name(), new CmdEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s", "OFF"}));
                    commands.put(Config_Parking_DurationLimit.name(), new CmdEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "8H", "12H"}));
                    break;
                case '4':
                    commands.put(Config_Parking_RecFrame.name(), new CmdEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"OFF", "1fps/s"}));
                    commands.put(Config_Parking_DurationLimit.name(), new CmdEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H", "48H"}));
                    break;
                // Only the duration limit is replaced here; the parking frame entry stays as it
                // was. The raw value GSENSOR is shown to the user as wakeup.
                case '6':
                    commands.put(Config_Parking_DurationLimit.name(), new CmdEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "GSENSOR", "12H", "24H", "48H"}, new String[]{"OFF", "wakeup", "12H", "24H", "48H"}));
                    break;
                case '7':
                    CommandHelper.putDefault(commands, Config_Parking_RecFrame);
                    commands.put(Config_Parking_DurationLimit.name(), new CmdEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));
                    break;
            }
            // In cases '0' to '3' and '5', one of the two watermark keys gets a custom entry and
            // the other goes through putDefault, so the two keys are never both custom. Other
            // characters leave both keys alone.
            switch (code.charAt(7)) {
                case '0':
                    commands.put(Config_Video_Watermark_Items.name(), new CmdEntry("set&property=RecStamp&value="
                            , "Camera.Menu.RecStamp"
                            , new String[]{"DATE", "DATELOGO", "OFF"}));
                    CommandHelper.putDefault(commands, Config_Video_Watermark);
                    break;
                case '1':
                    commands.put(Config_Video_Watermark.name(), new CmdEntry("set&property=RecStamp&value="
                            , "Camera.Menu.RecStamp"
                            , new String[]{"ON", "OFF"}));
                    CommandHelper.putDefault(commands, Config_Video_Watermark_Items);
                    break;
                case '2':
                    commands.put(Config_Video_Watermark_Items.name(), new CmdEntry("set&property=RecStamp&value="
                            , "Camera.Menu.RecStamp"
                            , new String[]{"DATE", "OFF"}));
                    CommandHelper.putDefault(commands, Config_Video_Watermark);
                    break;
                case '3':
                    commands.put(Config_Video_Watermark_Items.name(), new CmdEntry("set&property=RecStamp&value="
                            , "Camera.Menu.RecStamp"
                            , new String[]{"DATELOGO", "DATELOGOSPEED"}));
                    CommandHelper.putDefault(commands, Config_Video_Watermark);
                    break;
                // Both watermark keys go through putDefault, and neither gets a RecStamp entry.
                case '4':
                    CommandHelper.putDefault(commands, Config_Video_Watermark_Items);
                    CommandHelper.putDefault(commands, Config_Video_Watermark);
                    break;
                case '5':
                    commands.put(Config_Video_Watermark_Items.name(), new CmdEntry("set&property=RecStamp&value="
                            , "Camera.Menu.RecStamp"
                            , new String[]{"OFF", "LOGO", "DATE", "DATELOGO"}));
                    CommandHelper.putDefault(commands, Config_Video_Watermark);
                    break;
            }

            // Character 8 controls the parking guard and the G-sensor level; the default branch,
            // reached for any other character, leaves both entries unchanged.
            switch (code.charAt(8)) {
                case '0':
                    CommandHelper.putDefault(commands, Config_Parking_Guard);
                    CommandHelper.putDefault(commands, Config_Snapshot_SensorLevel);
                    break;
                case '1':
                    commands.put(Config_Parking_Guard.name(), new CmdEntry("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
                    commands.put(Config_Snapshot_SensorLevel.name(), new CmdEntry("set&property=GSensor&value="
                            , "Camera.Menu.GSensor"
                            , new String[]{"LEVEL4", "LEVEL2", "LEVEL0", "OFF"}
                            , new String[]{"High", "Middle", "Low", "OFF",}));
                    break;
                case '2':
                    CommandHelper.putDefault(commands, Config_Parking_Guard);
                    commands.put(Config_Snapshot_SensorLevel.name(), new CmdEntry("set&property=GSensor&value="
                            , "Camera.Menu.GSensor"
                            , new String[]{"LEVEL4", "LEVEL2", "LEVEL0", "OFF"}
                            , new String[]{"High", "Middle", "Low", "OFF",}));
                    break;
                // The only branch that writes the parking-monitor entry; no other code path in
                // this method touches that key, so it keeps any earlier value.
                case '3':
                    CommandHelper.putDefault(commands, Config_Parking_Guard);
                    commands.put(Config_Parking_Sensor.name(), new CmdEntry("set&property=ParkingMonitor&value="
                            , "Camera.Menu.ParkingMonitor"
                            , new String[]{"LEVEL2", "LEVEL1", "LEVEL0", "OFF",}
                            , new String[]{"High", "Middle", "Low", "Off",}));
                    commands.put(Config_Snapshot_SensorLevel.name(), new CmdEntry("set&property=GSensor&value="
                            , "Camera.Menu.GSensor"
                            , new String[]{"LEVEL4", "LEVEL2", "LEVEL0", "OFF"}
                            , new String[]{"High", "Middle", "Low", "OFF",}));
                    break;
                default:
                    break;
            }
            //修改录像时长
            char durationCode = code.charAt(9);
            Logger.w(TAG, "set file duration hide code:" + durationCode);
            // For example, a code whose character 9 is '2' offers 1MIN, 3MIN and 5MIN, while
            // characters other than '0' to '3' keep the 1MIN, 2MIN, 3MIN entry from initCommands.
            switch (durationCode) {
                case '0':
                    commands.put(Config_Video_FileDuration.name(), new CmdEntry("set&property=VideoClipTime&value="
                            , "Camera.Menu.VideoClipTime"
                            , new String[]{"30S", "1MIN", "3MIN"}));
                    break;
                case '1':
                    commands.put(Config_Video_FileDuration.name(), new CmdEntry("set&property=VideoClipTime&value="
                            , "Camera.Menu.VideoClipTime"
                            , new String[]{"1MIN", "2MIN", "3MIN"}));
                    break;
                case '2':
                    commands.put(Config_Video_FileDuration.name(), new CmdEntry("set&property=VideoClipTime&value="
                            , "Camera.Menu.VideoClipTime"
                            , new String[]{"1MIN", "3MIN", "5MIN"}));
                    break;
                case '3':
                    // An empty command string replaces the clip-duration entry, and no value lists
                    // are kept for it.
                    commands.put(Config_Video_FileDuration.name(), new CmdEntry(""));
                    break;
            }

            // The length check guards charAt(25), so shorter codes skip this step instead of
            // throwing.
            if(code.length() >= 26 && code.charAt(25) == '1') {
                // This method only clears the flag; any other character at index 25 leaves it at
                // whatever value it already had.
                device.capacity.isNeedStopRecWhenMicSwitch = false;
            }
        }
    }
}
