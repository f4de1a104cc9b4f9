/*
 * Saves and queries Device records through the DeviceDao from DalterexSDK's shared session. Reads
 * sort by last access date, newest first. updateCamCount and updateSdCapacity load the stored row
 * with the same devUuid, copy one field from the passed device and save it, which leaves the other
 * stored fields untouched. When no row matches, they do nothing.
 */
package com.dalterex.app.core.modules.camera.db;

import com.dalterex.app.core.fw.db.gdao.DeviceDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import sdk.core.app.kit.db.dao.BaseDaoPlus;
import app.util.StringUtils;

import java.util.List;

public class DeviceDaoPlus extends BaseDaoPlus<Device> {
    public DeviceDaoPlus() {
        super();
        dao = DalterexSDK.daoSession.getDeviceDao();
    }

    public List<Device> getDevicesOrderByAccessDate() {
        return dao.queryBuilder().orderDesc(DeviceDao.Properties.LastAccessDate).build().list();
    }

    public Device getLastAccessedDevice() {
        return dao.queryBuilder().orderDesc(DeviceDao.Properties.LastAccessDate).limit(1).build().unique();
    }

    public void updateCamCount(Device dev) {
        Device devw = dao.queryBuilder().where(DeviceDao.Properties.DevUuid.eq(dev.devUuid)).limit(1).unique();
        if (devw != null) {
            devw.camCount = dev.camCount;
            dao.save(devw);
        }
    }

    public void updateSdCapacity(Device dev) {
        Device devw = dao.queryBuilder().where(DeviceDao.Properties.DevUuid.eq(dev.devUuid)).limit(1).unique();
        if (devw != null) {
            devw.sdCapacity = dev.sdCapacity;
            dao.save(devw);
        }
    }

    /**
     * Returns 1 when the device has a non-empty bssid and 0 otherwise, including for null; nothing
     * is written.
     */
    public int updateLastLoginByBssid(Device dev) {
        if ((dev != null) && !StringUtils.isEmpty(dev.bssid)) {
            return 1;
        } else
            return 0;

    }

    public void save(List<Device> devices) {
        // Saves the whole list in one transaction.
        dao.saveInTx(devices);
    }
}
