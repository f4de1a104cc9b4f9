/*
 * Builds an ordered list of supported setting ids for the current app mode, then lets a caller
 * strip ids out of it. The constructor fills supportedIds in a fixed order. A few ids move or
 * appear depending on DalterexSDK.appMode, and addOptionalIds is an empty hook called partway
 * through, so an override inserts its ids at that point. The constructor does not call
 * removeUnsupported; that method deletes the ids in removedIds and, for some peztio devices, 9003.
 */
package app.settings.table.filter;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.ArrayList;
import java.util.List;

public class SettingIdFilter {
    /**
     * A List rather than a set, so the order is kept. The mode checks below add 6, 225, 19 and 221
     * once each, at positions that depend on the mode.
     */
    public List<Integer> supportedIds = new ArrayList<>();
    /**
     * Starts empty, and nothing in this class adds to it; removeUnsupported applies whatever
     * callers put here.
     */
    public List<Integer> removedIds = new ArrayList<>();

    public SettingIdFilter(Device dev) {
        buildSupportedIds(dev);
    }

    /**
     * Appends without clearing first, so calling it again on the same instance adds every id a
     * second time.
     */
    public void buildSupportedIds(Device dev) {
        this.supportedIds.add(9000);
        this.supportedIds.add(43);
        this.supportedIds.add(44);
        this.supportedIds.add(4);
        this.supportedIds.add(215);
        this.supportedIds.add(209);
        this.supportedIds.add(33);
        this.supportedIds.add(220);
        this.supportedIds.add(204);
        this.supportedIds.add(201);
        this.supportedIds.add(50);
        this.supportedIds.add(205);
        this.supportedIds.add(208);
        this.supportedIds.add(210);
        this.supportedIds.add(463);
        this.supportedIds.add(464);
        this.supportedIds.add(14);
        this.supportedIds.add(239);
        this.supportedIds.add(5);
        this.supportedIds.add(20);
        this.supportedIds.add(7);
        this.supportedIds.add(36);
        this.supportedIds.add(10);
        this.supportedIds.add(430);
        this.supportedIds.add(222);
        this.supportedIds.add(18);
        this.supportedIds.add(52);
        this.supportedIds.add(58);
        this.supportedIds.add(13);
        this.supportedIds.add(11);
        this.supportedIds.add(40);
        this.supportedIds.add(458);
        this.supportedIds.add(12);
        this.supportedIds.add(31);
        this.supportedIds.add(23);
        this.supportedIds.add(27);
        this.supportedIds.add(28);
        this.supportedIds.add(29);
        this.supportedIds.add(30);
        this.supportedIds.add(218);
        this.supportedIds.add(45);
        this.supportedIds.add(241);
        this.supportedIds.add(46);
        this.supportedIds.add(51);
        this.supportedIds.add(9001);
        this.supportedIds.add(232);
        this.supportedIds.add(38);
        this.supportedIds.add(39);
        this.supportedIds.add(233);
        this.supportedIds.add(234);
        this.supportedIds.add(235);
        this.supportedIds.add(236);
        this.supportedIds.add(249);
        this.supportedIds.add(9002);
        this.supportedIds.add(429);
        this.supportedIds.add(431);
        this.supportedIds.add(432);
        this.supportedIds.add(244);
        this.supportedIds.add(245);
        this.supportedIds.add(219);
        // Exactly one of this branch and the opposite check further down adds 6.
        if (DalterexSDK.appMode.code != 0) {
            this.supportedIds.add(6);
        }
        this.supportedIds.add(214);
        this.supportedIds.add(17);
        this.supportedIds.add(16);
        this.supportedIds.add(25);
        this.supportedIds.add(26);
        this.supportedIds.add(35);
        this.supportedIds.add(37);
        this.supportedIds.add(228);
        this.supportedIds.add(202);
        this.supportedIds.add(223);
        this.supportedIds.add(231);
        this.supportedIds.add(41);
        this.supportedIds.add(216);
        this.supportedIds.add(217);
        this.supportedIds.add(250);
        this.supportedIds.add(15);
        this.supportedIds.add(21);
        this.supportedIds.add(22);
        this.supportedIds.add(224);
        this.supportedIds.add(251);
        // 225 follows the same pattern: papago and gosafe add it here, and all other modes add it
        // in the matching check further down, so it appears exactly once either way.
        if (DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gosafe) {
            this.supportedIds.add(225);
        }
        this.supportedIds.add(240);
        this.supportedIds.add(42);
        this.supportedIds.add(34);
        this.supportedIds.add(238);
        this.supportedIds.add(242);
        this.supportedIds.add(32);
        this.supportedIds.add(8003);
        this.supportedIds.add(8004);
        this.supportedIds.add(243);
        this.supportedIds.add(226);
        this.supportedIds.add(48);
        this.supportedIds.add(49);
        this.supportedIds.add(246);
        this.supportedIds.add(247);
        this.supportedIds.add(248);
        this.supportedIds.add(230);
        addOptionalIds();
        this.supportedIds.add(9005);
        this.supportedIds.add(9003);
        // Only the order changes with the mode: peztio puts 19 before 221, and every other mode
        // puts 221 first.
        if (DalterexSDK.appMode == AppMode.peztio) {
            this.supportedIds.add(19);
            this.supportedIds.add(221);
        } else {
            this.supportedIds.add(221);
            this.supportedIds.add(19);
        }
        this.supportedIds.add(47);
        this.supportedIds.add(203);
        this.supportedIds.add(9);
        this.supportedIds.add(207);
        this.supportedIds.add(211);
        if (DalterexSDK.appMode.code == 0) {
            this.supportedIds.add(6);
        }
        this.supportedIds.add(237);
        this.supportedIds.add(229);
        this.supportedIds.add(9004);
        this.supportedIds.add(8000);
        this.supportedIds.add(8001);
        this.supportedIds.add(301);
        this.supportedIds.add(213);
        if (DalterexSDK.appMode != AppMode.papago && DalterexSDK.appMode != AppMode.gosafe) {
            this.supportedIds.add(225);
        }
        this.supportedIds.add(8002);
        this.supportedIds.add(8005);
        this.supportedIds.add(101);
        this.supportedIds.add(102);
    }

    /**
     * Meant to run after the list is built. Each removal takes out only the first matching entry,
     * so an id listed twice in supportedIds would keep one copy.
     */
    public void removeUnsupported(Device dev) {
        // id is an Integer, so remove(Object) is chosen and the entry is removed by value, not by
        // index.
        for (Integer id : this.removedIds) {
            this.supportedIds.remove(id);
        }
        String camModel = dev.getModel();
        // camModel may be null; equalsIgnoreCase called on the literal then returns false instead
        // of throwing.
        if (DalterexSDK.appMode == AppMode.peztio && (dev.devType == 4 || "A1".equalsIgnoreCase(camModel))) {
            // The Object cast forces removal by value. Without it, remove(int) would treat 9003 as
            // an index far past the end of the list built here and throw
            // IndexOutOfBoundsException.
            this.supportedIds.remove((Object) 9003);
        }
    }

    /**
     * Does nothing in this class. An override can append ids, which land between 230 and 9005.
     * Because buildSupportedIds calls it from the constructor, an override runs before the
     * subclass's own field initializers.
     */
    public void addOptionalIds() {
    }
}
