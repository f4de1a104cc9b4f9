/*
 * Checks that SettingTableFactory picks the setting table by device type and model, and caches it.
 * The table is reused across devices of the same type until its stale flag is set. The singleton
 * is cleared first so that a table cached by earlier tests cannot be returned. A second test
 * covers SettingIdFilter dropping an id listed as removed.
 */
package app.settings.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.util.SettingItem;
import app.device.util.SettingTableBase;
import app.settings.table.filter.SettingIdFilter;

@RunWith(RobolectricTestRunner.class)
public class SettingTableFactoryTest {

    /**
     * Fills the four fields that the factory's selection reads.
     */
    private static Device device(int devType, String sp, String brand, String model) {
        Device d = new Device();
        d.devType = devType;
        d.sp = sp;
        d.brand = brand;
        d.model = model;
        return d;
    }

    @Test
    public void tableFollowsTheDeviceTypeAndModel() {
        // Clearing the static instance forces a fresh factory with no cached table.
        SettingTableFactory.instance = null;
        SettingTableFactory factory = SettingTableFactory.getInstance();
        SettingTableBase g10 = factory.selectTable(device(1, "JGHT", "SARGO", "G10"));
        assertTrue(g10 instanceof Type1SettingTable);
        assertTrue(g10.items.containsKey(0xda)); // auto power-off of grouped models
        SettingItem color = g10.items.get(0xf5);
        // Item 0xf5 maps to key "1008", type 0 and the video-colour name.
        assertEquals("1008", color.key);
        assertEquals(0, color.type);
        assertEquals(R.string.setting_table_name_video_color, color.nameRes);

        // same type reuses the table until it is marked stale
        assertSame(g10, factory.selectTable(device(1, "ARK", "X", "M1")));
        g10.stale = true;
        // Once stale, the table is rebuilt for the new device, and this plain model lacks the
        // grouped-only 0xda item.
        SettingTableBase plain = factory.selectTable(device(1, "ARK", "X", "M1"));
        assertNotSame(g10, plain);
        assertFalse(plain.items.containsKey(0xda));

        SettingTableBase mstar = factory.selectTable(device(2, "MSTAR", "X", "M2"));
        assertTrue(mstar instanceof Type2SettingTable);
        // A type-2 device gets Type2SettingTable, whose 0x36 key is "Camera.Menu.HoursType".
        assertEquals("Camera.Menu.HoursType", mstar.items.get(0x36).key);
    }

    @Test
    public void idFilterRemovesAnUnsupportedSetting() {
        SettingIdFilter filter = new SettingIdFilter(new Device());
        filter.removedIds.add(6);
        // Ids put in removedIds before removeUnsupported are taken out of supportedIds.
        filter.removeUnsupported(new Device());
        assertFalse(filter.supportedIds.contains(6));
    }
}
