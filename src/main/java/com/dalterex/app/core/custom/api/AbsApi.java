/*
 * Lists each camera request with up to three forms: a URL API path, a command-string text and, for
 * Config_Simple_Setting alone, an alternate CGI path. Four constructors chain into the
 * three-argument one, and the one-argument form builds both url and cmd from a single setting
 * name. A null url or cmd means the request has no form in that family, and DeviceConfig's table
 * loops skip constants whose cmd is null. Reserved constants hold ordinals that no request uses.
 */
package com.dalterex.app.core.custom.api;

/**
 * Every request the app sends to a camera. url is the path of the URL API on the camera (the
 * sender puts "http://" + the camera's address before it; handlers append the value or query).
 * cmd is the command text of the command-string family, used unless the device's command map has
 * an entry under the api's name. Config_Simple_Setting is sent to altUrl + f, f being the
 * "set&property=K&value=V" text its caller writes just before sending.
 */
public enum AbsApi {
    // basic
    Basic_Auth_Logon(null, "set&property=App.Login&value="),
    Basic_Auth_Logout(null, "set&property=App.Logout&value="),
    /**
     * No cmd, so the model query exists only as a URL API call and DeviceConfig never puts it in a
     * command table.
     */
    Basic_GetModel("/app/getproductinfo", null),
    Basic_Device_GetBaseinfo("/app/getdeviceattr", "get&property=Camera.Menu.DeviceInfo.*"),
    Basic_Device_GetCapability("/app/capability", null),
    /**
     * Both forms end in "=", so the date text is appended straight after the path or the command.
     */
    Basic_Device_SetDate("/app/setsystime?date=", "set&property=TimeSettings&value="),
    Basic_Device_SetTimeZone("/app/settimezone?timezone=", null),
    Basic_Device_SetLanguage("/app/setparamvalue?param=Language&value=", null),
    Basic_Msg_MailBox("/app/getmailboxmsg", "get&property=MailBox"),
    /**
     * Mailbox variants 2 and 3 exist only as command text, with url null.
     */
    Basic_Msg_MailBox_2(null, "get&property=Camera.Preview.MJPEG.status.*"),
    Basic_Msg_MailBox_3(null, "set&property=Heartbeat"),
    DEV_GET_VERSION(null, "get&property=Camera.menu.FWVersion"),
    DEV_GET_BATTERY_STATUS(null, "get&property=Camera.Battery.*"),
    DEV_SDCARD_STATUS_QUERY(null, "get&property=Camera.SD.*"),
    // config
    Config_All_Capability("/app/getparamitems?param=all", null),
    Config_All_ADAS_Capability("/app/getadasitems?param=all", null),
    Config_All_ADAS_Items_Value("/app/getadasvalue?param=all", null),
    Config_All_Items_Value("/app/getparamvalue?param=all", "get&property=Camera.Menu.*"),
    Config_Simple_Setting(null, null, "/cgi-bin/config?action="),
    /**
     * One-argument form: "WDR" gives url "/app/setparamvalue?param=WDR&value=" and cmd
     * "set&property=WDR&value=", and the handler appends the new value.
     */
    Config_Video_RecordResolution("Videores"),
    Config_Video_WideDynamic("WDR"),
    Config_Video_ENC("VideoEncode"),
    Config_Video_Exposure("EV"),
    Config_Video_FileDuration("VideoClipTime"),
    Config_Video_Horizontal_MIRROR("HorizontalMirror"),
    Config_Video_Vertical_FLIP("VerticalFlip"),
    Config_Video_Watermark("RecStamp"),
    Config_Video_Watermark_Items("RecStampItems"),
    Config_Snapshot_ImageSize("Imageres"),
    Config_Snapshot_SensorLevel("GSensor"),
    Config_Voice_Ctrl_Switch("VoiceControl"),
    Config_Voice_Microphone("Mic"),
    /**
     * This is a read, not a set, so it spells out both forms instead of using the one-argument
     * constructor, which builds set requests.
     */
    Config_QUERY_Voice_Microphone("/app/getparamvalue?param=Mic", "get&property=Mic"),
    Config_Voice_SpeakerLevel("SpeakerLevel"),
    Config_Voice_StartUp("StartupSound"),
    Config_Voice_Tone("KeyTone"),
    Config_ANTI_FLICKER("Flicker"),
    Config_ALARM_ADAS("ADAS"),
    Config_Rear_Mirror("MirrorFlip"),
    Config_Preview_Rear_first("RearFirst"),
    Config_Device_ScreenLight("LCDBrightness"),
    Config_Device_ScreenSaverDuration("LCDPowerSave"),
    Config_PowerOff_Delay("PowerOffDelay"),
    Config_Parking_Mode("ParkingMode"),
    Config_Parking_Sensor("ParkingMonitor"),
    Config_Parking_Guard("ParkingGuard"),
    Config_Parking_RecFrame("Timelapse"),
    Config_Parking_TimeLapseSwitch("TimelapseSwitch"),
    Config_Parking_DurationLimit("TimelapsePowerOff"),
    Config_Parking_DurationLimit_1("TimelapseDuration"),
    Config_Volgate_level("/app/getparamvalue?param=Voltage", "get&property=Voltage"),
    Config_Volgate_level_items("VoltageLevel"),
    // manage
    Manage_Wifi_Name("/app/setwifi?wifissid=", "set&property=WifiName&value="),
    Manage_Wifi_Password("/app/setwifi?wifipwd=", "set&property=WifiPassword&value="),
    /**
     * Has two %s slots filled in order, name first and password second, so both change in one
     * command.
     */
    Manage_Wifi_Name_And_Password(null, "set&property=WifiName&value=%s&property=WifiPassword&value=%s"),
    Manage_Sdcard_Format("/app/sdformat", "set&property=SD0&value=format"),
    Manage_Reset_Config("/app/reset", "set&property=FactoryReset&value=FactoryReset"),
    // media
    Media_Play_GetCameraNum(null, "get&property=CamNum"),
    Media_Play_GetCameraChannel(null, "get&property=CamChannel&value="),
    Media_Play_SwitchCamera("CamSwitch"),
    Media_Work_GetWorkModeState(null, "get&property=WorkMode"),
    Media_Work_SetWorkMode("WorkMode"),
    Media_Video_SetRecordStatus("Record"),
    Media_Start_Live("Live"),
    /**
     * URL-only with an action= suffix; cmd is null, so no command-table entry is made.
     */
    UI_Into_Setting("/app/setting?action=", null),
    UI_Into_Playback("/app/playback?action=", null),
    // album
    Album_Playback_FileList(null, "get&property=FileList"),
    Album_Playback_FileTotalCount(null, "get&property=FileCount"),
    Album_Playback_FileInfoQuery(null, "get&property=FileInfo"),
    Album_Playback_FileFolderListQuery(null, "get&property=FolderList"),
    Album_Playback_FileDeleteAll("/app/deleteall", "set&property=DeleteAll&value=ALL"),
    Album_Event_DeleteFile("/app/deletefile", "del&property="),
    Album_Video_FileList("/app/getfilelist?folder=loop", "dir&property=Normal&format=all"),
    Album_Video_Rear_FileList("/app/getfilelist?folder=loop_rear", "reardir&property=Normal&format=all"),
    Album_Video_Mid_FileList("/app/getfilelist?folder=loop_mid", null),
    Album_Video_Outside_FileList("/app/getfilelist?folder=loop_outside", null),
    Album_Event_FileList("/app/getfilelist", "dir&property=Event&format=all"),
    Album_Event_Rear_FileList("/app/getfilelist?folder=event_rear", "reardir&property=Event&format=all"),
    Album_Event_Mid_FileList("/app/getfilelist?folder=event_mid", null),
    Album_Event_Outside_FileList("/app/getfilelist?folder=event_outside", null),
    Album_Park_FileList("/app/getfilelist?folder=park", "dir&property=Parking&format=all"),
    Album_Park_Rear_FileList("/app/getfilelist?folder=park_rear", "reardir&property=Parking&format=all"),
    Album_Park_Mid_FileList("/app/getfilelist?folder=park_mid", null),
    Album_Park_Outside_FileList("/app/getfilelist?folder=park_outside", null),
    Album_Photo_FileList("/app/getfilelist?folder=photo", "dir&property=Photo&format=all"),
    Album_Photo_Rear_FileList("/app/getfilelist?folder=photo_rear", "reardir&property=Photo&format=all"),
    Album_Photo_Mid_FileList("/app/getfilelist?folder=photo_mid", null),
    Album_Photo_Outside_FileList("/app/getfilelist?folder=photo_outside", null),
    Album_Audio_FileList("/app/getfilelist?folder=audio", null),
    Tire_info_front(null, "get&property=Camera.Menu.TireFront"),
    Tire_info_rear(null, "get&property=Camera.Menu.TireRear"),
    // Positions 92-123 are unused.
    DEV_GPS_SIGNAL_QUERY("/app/getparamvalue?param=GpsSignal", "get&property=GpsSignal"),
    /**
     * These no-argument constants have url, cmd and altUrl all null, so they enter no command
     * table; they hold ordinals 92 to 123.
     */
    Reserved_92, Reserved_93, Reserved_94, Reserved_95, Reserved_96, Reserved_97,
    Reserved_98, Reserved_99, Reserved_100, Reserved_101, Reserved_102, Reserved_103, Reserved_104,
    Reserved_105, Reserved_106, Reserved_107, Reserved_108, Reserved_109, Reserved_110,
    Reserved_111, Reserved_112, Reserved_113, Reserved_114, Reserved_115, Reserved_116,
    Reserved_117, Reserved_118, Reserved_119, Reserved_120, Reserved_121, Reserved_122,
    Reserved_123,
    /**
     * Ordinal 124, just past the reserved block; adding or removing any constant above shifts this
     * ordinal and every later one.
     */
    Config_Power_Supply_Mode("/app/getparamvalue?param=PowerSupply", "get&property=PowerSupply"),
    // media, after 124: emergency lock of the recording, audio-only recording, live mode
    Media_Video_Lock("EMR"),
    Media_Audio_SetRecordStatus("AudioRecord"),
    Media_Live_Mode("LiveMode");

    /**
     * Fixed per constant; null means the request has no URL API form.
     */
    public final String url;
    public final String cmd;
    public final String altUrl;
    /** query of Config_Simple_Setting, written by its caller before each send */
    public String f = "";

    /**
     * Used only by the Reserved_ constants.
     */
    AbsApi() {
        this(null, null, null);
    }

    /** a camera setting named param: set through the URL API or the command text */
    AbsApi(String param) {
        // Both strings end in "&value=", which leaves the value for the caller to append; altUrl
        // stays null.
        this("/app/setparamvalue?param=" + param + "&value=", "set&property=" + param + "&value=", null);
    }

    AbsApi(String url, String cmd) {
        this(url, cmd, null);
    }

    /**
     * The only constructor that assigns the fields; every other constructor delegates here.
     */
    AbsApi(String url, String cmd, String altUrl) {
        this.url = url;
        this.cmd = cmd;
        this.altUrl = altUrl;
    }
}
