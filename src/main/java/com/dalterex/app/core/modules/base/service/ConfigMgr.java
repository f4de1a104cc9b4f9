package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.content.pm.PackageManager;

import app.core.util.Logger;
import app.shared.main.core.data.prefs.PrefStore;

import java.util.Locale;

/**
 * App information, time patterns and user options. The fields are static and also read through
 * the instance held in DalterexSDK.configMgr.
 */
public class ConfigMgr {
    public static AppInfo appInfo = new AppInfo();
    public static TimeFormat timeFormat = new TimeFormat();
    public static Config config = new Config();

    public ConfigMgr(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            appInfo.appVersion = name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("ConfigMgr", e);
        }
        appInfo.curLocale = context.getResources().getConfiguration().locale;
    }

    public static class AppInfo {
        public String appVersion = "";
        public Locale curLocale = Locale.getDefault();
    }

    /** SimpleDateFormat patterns */
    public static class TimeFormat {
        public String date = "yyyy/MM/dd";
        public String full = "yyyy/MM/dd HH:mm:ss";
        public String fullRu = "dd.MM.yyyy HH:mm:ss";
        public String time = "HH:mm:ss";
    }

    public static class Config {
        /** 2 = download the camera's photos automatically */
        public int getAutoDownImg() {
            return PrefStore.getInt("auto_down_img_tagint", 1).intValue();
        }

        /** Off by default: the live preview plays into a TextureView (decoder 10), whose frames a photo captures. */
        public boolean getIsHwDecoder() {
            return PrefStore.get("hw_decoder_tagboolean", Boolean.FALSE).booleanValue();
        }
    }
}
