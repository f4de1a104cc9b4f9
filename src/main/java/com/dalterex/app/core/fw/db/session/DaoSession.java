/*
 * Holds one DeviceDao and one DeviceCloudDao over a shared database. Each DAO gets its own copy of
 * the master's config, carrying the identity scope chosen by DaoMaster.newSession.
 */
package com.dalterex.app.core.fw.db.session;

import com.dalterex.app.core.fw.db.gdao.DeviceCloudDao;
import com.dalterex.app.core.fw.db.gdao.DeviceDao;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one open database (made by DaoMaster.newSession).
 */
public class DaoSession extends AbstractDaoSession {
    private final DeviceDao deviceDao;
    private final DeviceCloudDao deviceCloudDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned so the identity scope set here belongs to this session only; the map must hold
        // both DAO classes, or get returns null and the clone call fails.
        DaoConfig deviceConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceConfig.initIdentityScope(type);
        DaoConfig cloudConfig = daoConfigMap.get(DeviceCloudDao.class).clone();
        cloudConfig.initIdentityScope(type);
        deviceDao = new DeviceDao(deviceConfig, this);
        deviceCloudDao = new DeviceCloudDao(cloudConfig, this);
        // Registered by entity class so the session's generic calls find the right DAO for Device
        // and DeviceCloud objects.
        registerDao(Device.class, deviceDao);
        registerDao(DeviceCloud.class, deviceCloudDao);
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public DeviceCloudDao getDeviceCloudDao() {
        return deviceCloudDao;
    }
}
