package com.dalterex.app.core.modules.base;

import android.content.Context;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.session.DaoSession;
import com.dalterex.app.core.modules.base.service.ConfigMgr;

import app.device.util.SettingTableBase;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the app's modules (camera, album, phone, messages, update, ...), set up once by the
 * Application. A module is found by its class or by its key ("module_camera", "module_album").
 */
public class DalterexSDK {
    public static AppMode appMode;
    public static ConfigMgr configMgr;
    public static DaoSession daoSession;
    /** setting table of the device being connected, chosen by the camera tab */
    public static SettingTableBase settingTable;

    private static Context context;
    private static final Map<Class<?>, Object> modulesByClass = new ConcurrentHashMap<>();
    private static final Map<String, Object> modulesByKey = new ConcurrentHashMap<>();
    private static final Set<String> initedModules = ConcurrentHashMap.newKeySet();

    public static void init(Context ctx, AppMode mode, DaoSession session) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appMode = mode;
        daoSession = session;
        configMgr = new ConfigMgr(context);
    }

    public static Context getContext() {
        return context;
    }

    public static void registerModule(String key, Object module) {
        modulesByClass.put(module.getClass(), module);
        if (key != null) {
            modulesByKey.put(key, module);
        }
    }

    /** null when no such module was registered */
    public static <T> T getModule(Class<T> cls) {
        return cls.cast(modulesByClass.get(cls));
    }

    public static Object getModule(String key) {
        return modulesByKey.get(key);
    }

    public static boolean isModuleInited(String key) {
        return initedModules.contains(key);
    }

    /** Called by a module once it has loaded what it needs. */
    public static void setModuleInited(String key) {
        initedModules.add(key);
    }
}
