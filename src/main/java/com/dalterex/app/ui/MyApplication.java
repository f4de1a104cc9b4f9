/*
 * Builds the SDK's module registry when the process starts: the app mode from a string resource, a
 * database session, storage folders, and then each service. Only the album and update services are
 * started here, after every module is registered. exit closes all screens and destroys the camera
 * service when one is registered.
 */
package com.dalterex.app.ui;

import android.app.Application;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.gdao.DaoMaster;
import com.dalterex.app.core.fw.llmgr.LlService;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.core.modules.update.service.UpdateService;

import app.core.util.Logger;
import lib.shared.app.ui.manage.ActivityStack;

/**
 * The application: sets up the module registry (app mode, database, folders, modules) before any
 * screen starts.
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Set in onCreate, so it is null until the framework has created the application.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // one build = one app mode, named by a string resource
        AppMode mode = AppMode.valueOf(getString(R.string.app_mode));
        DalterexSDK.init(this, mode, new DaoMaster(new DaoMaster.DevOpenHelper(this, "dalterex.db").getWritableDb()).newSession());
        StorageMgr.init(this);
        DalterexSDK.registerModule(null, new PhoneService(this));
        DalterexSDK.registerModule(CameraService.KEY, new CameraService(this));
        AlbumService album = new AlbumService(this);
        DalterexSDK.registerModule(AlbumService.KEY, album);
        DalterexSDK.registerModule(null, new MsgerService(this));
        UpdateService update = new UpdateService(this);
        DalterexSDK.registerModule(null, update);
        DalterexSDK.registerModule(null, new LlService());
        // Started only after all registrations; UpdateService.init begins a background check that
        // reads the SDK's app mode and ConfigMgr's app info.
        album.init();
        update.init();
        Logger.i(TAG, "started in mode " + mode);
    }

    /** Finishes every screen and lets the camera go. */
    public void exit() {
        ActivityStack.getInstance().finishAll();
        CameraService camera = DalterexSDK.getModule(CameraService.class);
        if (camera != null) {
            camera.destroy();
        }
    }
}
