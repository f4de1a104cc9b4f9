/*
 * Exercises the device DAO through the camera module. Rows saved with different access times come
 * back newest first. The partial updates (camera count, SD capacity) find the stored row by
 * devUuid, so they work on an object without an id. detachAll before each read clears the
 * session's identity cache, so the reads build new objects from the database instead of returning
 * the saved instances.
 */
package com.dalterex.app.core.modules.camera.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceDaoPlusTest {

    /**
     * The ssid is derived from the uuid so that a row read back can be checked against the values
     * it was saved with.
     */
    private static Device device(String uuid, long accessed, int camCount) {
        Device d = new Device();
        d.devUuid = uuid;
        d.ssid = "CAM-" + uuid;
        d.devType = 2;
        d.lastAccessDate = accessed;
        d.camCount = camCount;
        return d;
    }

    @Test
    public void devicesComeBackNewestFirstAndCamCountAndSdCapacityUpdateTheStoredRow() {
        CameraService cameras = DalterexSDK.getModule(CameraService.class);
        DeviceDaoPlus dao = cameras.devDao;
        dao.save(device("A", 1000, 1));
        dao.save(device("B", 2000, 1));
        // Without detaching, the query could hand back the very objects that were saved, and the
        // asserts would not prove the columns were written.
        DalterexSDK.daoSession.getDeviceDao().detachAll();
        List<Device> list = dao.getDevicesOrderByAccessDate();
        assertEquals("B", list.get(0).devUuid);
        // B (accessed 2000) sorts before A (1000), so A sits at index 1.
        assertEquals("CAM-A", list.get(1).ssid);
        assertEquals(2, list.get(1).devType);
        assertEquals("B", dao.getLastAccessedDevice().devUuid);

        // a fresh object of the same camera (no id) updates the stored row, no second row
        dao.updateCamCount(device("A", 0, 2));
        Device sd = device("A", 0, 2);
        sd.sdCapacity = 32_000_000L;
        dao.updateSdCapacity(sd);
        // a camera with no stored row changes nothing
        dao.updateSdCapacity(device("C", 0, 1));
        DalterexSDK.daoSession.getDeviceDao().detachAll();
        list = dao.getDevicesOrderByAccessDate();
        assertEquals(2, list.size());
        assertEquals(2, list.get(1).camCount);
        // Still 1000 from the first save, so neither update touched the access date.
        assertEquals(1000, list.get(1).lastAccessDate);
        assertEquals(32_000_000L, list.get(1).sdCapacity);
        // the cloud table of the same database is there too
        assertNull(cameras.devCloudDao.getByDeviceCloudUuid("A"));
    }
}
