package com.dalterex.app.core.modules.update.service;

import android.content.Context;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.CloudClient;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.update.model.Version;

import org.json.JSONObject;

/**
 * App update module: asks the cloud for the newest app version (GET /version) and keeps it when
 * it is newer than the installed one.
 */
public class UpdateService {
    private final Context context;
    private volatile Version newAppVersion;

    public UpdateService(Context context) {
        this.context = context;
    }

    /** Checks in the background once at start. */
    public void init() {
        new Thread(this::checkNewAppVersion, "app_update").start();
    }

    /** The newer app version found by the last check, null when none (no network used). */
    public Version getNewAppVersion() {
        return newAppVersion;
    }

    /** Blocking: asks the cloud; returns the newer version or null. */
    public Version checkNewAppVersion() {
        JSONObject answer = CloudClient.get("/version?package=" + context.getPackageName()
                + "&mode=" + DalterexSDK.appMode + "&version=" + ConfigMgr.appInfo.appVersion);
        JSONObject data = answer == null || answer.optInt("code", -1) != 0 ? null : answer.optJSONObject("data");
        if (data != null) {
            String version = data.optString("version");
            newAppVersion = isNewer(version, ConfigMgr.appInfo.appVersion) ? new Version(version, data.optString("url")) : null;
        }
        return newAppVersion;
    }

    /** Compares dotted version names number by number. */
    public static boolean isNewer(String version, String current) {
        if (version == null || version.isEmpty()) {
            return false;
        }
        String[] a = version.split("\\D+");
        String[] b = (current == null ? "" : current).split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
