package com.dalterex.app.core.modules.album.service;

import android.content.Context;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;

import org.greenrobot.eventbus.EventBus;

/**
 * Album module ("module_album"): the phone album and the camera album. Once the phone album is
 * loaded the module counts as inited and AlbumEBusMsg 198657 is posted.
 */
public class AlbumService {
    public static final String KEY = "module_album";
    public final LocalResService localResService;
    public final RemoteResService remoteResService;

    public AlbumService(Context context) {
        localResService = new LocalResService(context);
        remoteResService = new RemoteResService(localResService);
    }

    /** Loads the phone album on a worker thread. */
    public void init() {
        new Thread(() -> {
            localResService.load();
            DalterexSDK.setModuleInited(KEY);
            EventBus.getDefault().post(new AlbumEBusMsg(198657, null));
        }, "album_init").start();
    }
}
