/*
 * Maps Device objects to and from rows of the DEVICE SQLite table for greenDAO's AbstractDao, with
 * a Long primary key. One fixed column order ties the parts together: the Properties ordinals, the
 * column list in createTable, the 1-based bind indexes in both bindValues overloads, and the
 * cursor offsets in readKey and both readEntity methods. Writes go from bindValues into an insert
 * or update statement. After an insert, updateKeyAfterInsert copies the new row id back into the
 * entity, and reads rebuild or refill entities from a cursor. Adding, removing or reordering a
 * column means changing every one of these places in step.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.fw.db.session.DaoSession;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
* @ClassName: DeviceDao 
* @Description: 设备列表表格  device Table 
*/ 
public class DeviceDao extends AbstractDao<Device, Long> {

    /**
     * Table name used by the base class. It must equal the quoted name in the CREATE and DROP
     * statements below.
     */
    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, entity property name, primary-key flag and
         * column name. The ordinal is also the column's position relative to the cursor offset,
         * and ordinal + 1 is its bind index. Id is the only primary key and maps to the "_id"
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive-typed properties such as this int map to NOT NULL columns, so reads never need
         * a null check for them.
         */
        public final static Property DevType = new Property(1, int.class, "devType", false, "DEV_TYPE");
        public final static Property UseType = new Property(2, int.class, "useType", false, "USE_TYPE");
        public final static Property PartType = new Property(3, int.class, "partType", false, "PART_TYPE");
        public final static Property MailSocketPort = new Property(4, int.class, "mailSocketPort", false, "MAIL_SOCKET_PORT");
        public final static Property LoginLevel = new Property(5, int.class, "loginLevel", false, "LOGIN_LEVEL");
        /**
         * String properties map to nullable TEXT columns. A null value round-trips as SQL NULL.
         */
        public final static Property DevUuid = new Property(6, String.class, "devUuid", false, "DEV_UUID");
        public final static Property AppModel = new Property(7, String.class, "appModel", false, "APP_MODEL");
        public final static Property Model = new Property(8, String.class, "model", false, "MODEL");
        public final static Property Brand = new Property(9, String.class, "brand", false, "BRAND");
        public final static Property Sp = new Property(10, String.class, "sp", false, "SP");
        public final static Property Soc = new Property(11, String.class, "soc", false, "SOC");
        public final static Property Emmc = new Property(12, String.class, "emmc", false, "EMMC");
        public final static Property OrderNum = new Property(13, String.class, "orderNum", false, "ORDER_NUM");
        public final static Property DeviceName = new Property(14, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property IpAddrStr = new Property(15, String.class, "ipAddrStr", false, "IP_ADDR_STR");
        public final static Property Version = new Property(16, String.class, "version", false, "VERSION");
        public final static Property InnerModel = new Property(17, String.class, "innerModel", false, "INNER_MODEL");
        public final static Property InnerVersion = new Property(18, String.class, "innerVersion", false, "INNER_VERSION");
        public final static Property Hardversion = new Property(19, String.class, "hardversion", false, "HARDVERSION");
        /**
         * Property name "uCode" maps to column U_CODE at ordinal 20, bound at index 21.
         */
        public final static Property UCode = new Property(20, int.class, "uCode", false, "U_CODE");
        /**
         * One of three long-typed properties, with Id and SdCapacity. Reads use getLong rather
         * than getInt for these.
         */
        public final static Property LastAccessDate = new Property(21, long.class, "lastAccessDate", false, "LAST_ACCESS_DATE");
        public final static Property Weight = new Property(22, int.class, "weight", false, "WEIGHT");
        public final static Property Bssid = new Property(23, String.class, "bssid", false, "BSSID");
        public final static Property Ssid = new Property(24, String.class, "ssid", false, "SSID");
        public final static Property WifiPwd = new Property(25, String.class, "wifiPwd", false, "WIFI_PWD");
        public final static Property Gpsid = new Property(26, String.class, "gpsid", false, "GPSID");
        public final static Property EdogModel = new Property(27, String.class, "edogModel", false, "EDOG_MODEL");
        public final static Property EdogVersion = new Property(28, String.class, "edogVersion", false, "EDOG_VERSION");
        public final static Property RadarModel = new Property(29, String.class, "radarModel", false, "RADAR_MODEL");
        public final static Property RadarVersion = new Property(30, String.class, "radarVersion", false, "RADAR_VERSION");
        public final static Property UpdateUrlAction = new Property(31, String.class, "updateUrlAction", false, "UPDATE_URL_ACTION");
        public final static Property MultipleVersion = new Property(32, String.class, "multipleVersion", false, "MULTIPLE_VERSION");
        public final static Property SupportMailSocket = new Property(33, int.class, "supportMailSocket", false, "SUPPORT_MAIL_SOCKET");
        public final static Property SdCapacity = new Property(34, long.class, "sdCapacity", false, "SD_CAPACITY");
        public final static Property CamCount = new Property(35, int.class, "camCount", false, "CAM_COUNT");
        public final static Property Encodec = new Property(36, int.class, "encodec", false, "ENCODEC");
        public final static Property MstarDeviceid = new Property(37, String.class, "mstarDeviceid", false, "MSTAR_DEVICEID");
    };


    /**
     * Passes the table configuration and the owning session straight to the base class, which
     * drives every read and write through the overrides below.
     */
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS "DEVICE", so it
        // can run against a database that already has the table without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals. Because "_id" is INTEGER PRIMARY
        // KEY, SQLite treats it as the row id and assigns one when it is inserted as NULL. Every
        // int and long field is declared NOT NULL and every String column allows NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DEV_TYPE\" INTEGER NOT NULL ," + // 1: devType
                "\"USE_TYPE\" INTEGER NOT NULL ," + // 2: useType
                "\"PART_TYPE\" INTEGER NOT NULL ," + // 3: partType
                "\"MAIL_SOCKET_PORT\" INTEGER NOT NULL ," + // 4: mailSocketPort
                "\"LOGIN_LEVEL\" INTEGER NOT NULL ," + // 5: loginLevel
                "\"DEV_UUID\" TEXT," + // 6: devUuid
                "\"APP_MODEL\" TEXT," + // 7: appModel
                "\"MODEL\" TEXT," + // 8: model
                "\"BRAND\" TEXT," + // 9: brand
                "\"SP\" TEXT," + // 10: sp
                "\"SOC\" TEXT," + // 11: soc
                "\"EMMC\" TEXT," + // 12: emmc
                "\"ORDER_NUM\" TEXT," + // 13: orderNum
                "\"DEVICE_NAME\" TEXT," + // 14: deviceName
                "\"IP_ADDR_STR\" TEXT," + // 15: ipAddrStr
                "\"VERSION\" TEXT," + // 16: version
                "\"INNER_MODEL\" TEXT," + // 17: innerModel
                "\"INNER_VERSION\" TEXT," + // 18: innerVersion
                "\"HARDVERSION\" TEXT," + // 19: hardversion
                "\"U_CODE\" INTEGER NOT NULL ," + // 20: uCode
                "\"LAST_ACCESS_DATE\" INTEGER NOT NULL ," + // 21: lastAccessDate
                "\"WEIGHT\" INTEGER NOT NULL ," + // 22: weight
                "\"BSSID\" TEXT," + // 23: bssid
                "\"SSID\" TEXT," + // 24: ssid
                "\"WIFI_PWD\" TEXT," + // 25: wifiPwd
                "\"GPSID\" TEXT," + // 26: gpsid
                "\"EDOG_MODEL\" TEXT," + // 27: edogModel
                "\"EDOG_VERSION\" TEXT," + // 28: edogVersion
                "\"RADAR_MODEL\" TEXT," + // 29: radarModel
                "\"RADAR_VERSION\" TEXT," + // 30: radarVersion
                "\"UPDATE_URL_ACTION\" TEXT," + // 31: updateUrlAction
                "\"MULTIPLE_VERSION\" TEXT," + // 32: multipleVersion
                "\"SUPPORT_MAIL_SOCKET\" INTEGER NOT NULL ," + // 33: supportMailSocket
                "\"SD_CAPACITY\" INTEGER NOT NULL ," + // 34: sdCapacity
                "\"CAM_COUNT\" INTEGER NOT NULL ," + // 35: camCount
                "\"ENCODEC\" INTEGER NOT NULL ," + // 36: encodec
                "\"MSTAR_DEVICEID\" TEXT);"); // 37: mstarDeviceid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails if the table is absent. Dropping the table
        // deletes all stored device rows.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity's fields into an insert or update statement, using parameter index =
     * Property ordinal + 1 because SQLite parameters are 1-based. For example, devType has ordinal
     * 1 and is bound at index 2.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, Device entity) {
        // Resets every parameter to NULL first. A null field is simply not bound, so without this
        // reset it would keep the previous entity's value when the statement is reused.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, which makes SQLite pick a new row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are always bound, so their NOT NULL columns always get a value, zero
        // included.
        stmt.bindLong(2, entity.getDevType());
        stmt.bindLong(3, entity.getUseType());
        stmt.bindLong(4, entity.getPartType());
        stmt.bindLong(5, entity.getMailSocketPort());
        stmt.bindLong(6, entity.getLoginLevel());
 
        // Each nullable String is bound only when present. Otherwise the cleared parameter stays
        // NULL and the column is stored as NULL, not as an empty string.
        String devUuid = entity.getDevUuid();
        if (devUuid != null) {
            stmt.bindString(7, devUuid);
        }
 
        String appModel = entity.getAppModel();
        if (appModel != null) {
            stmt.bindString(8, appModel);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(9, model);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(10, brand);
        }
 
        String sp = entity.getSp();
        if (sp != null) {
            stmt.bindString(11, sp);
        }
 
        String soc = entity.getSoc();
        if (soc != null) {
            stmt.bindString(12, soc);
        }
 
        String emmc = entity.getEmmc();
        if (emmc != null) {
            stmt.bindString(13, emmc);
        }
 
        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(14, orderNum);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(15, deviceName);
        }
 
        String ipAddrStr = entity.getIpAddrStr();
        if (ipAddrStr != null) {
            stmt.bindString(16, ipAddrStr);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(17, version);
        }
 
        String innerModel = entity.getInnerModel();
        if (innerModel != null) {
            stmt.bindString(18, innerModel);
        }
 
        String innerVersion = entity.getInnerVersion();
        if (innerVersion != null) {
            stmt.bindString(19, innerVersion);
        }
 
        String hardversion = entity.getHardversion();
        if (hardversion != null) {
            stmt.bindString(20, hardversion);
        }
        // The primitives resume at ordinal 20: uCode goes to index 21, lastAccessDate to 22 and
        // weight to 23.
        stmt.bindLong(21, entity.getUCode());
        stmt.bindLong(22, entity.getLastAccessDate());
        stmt.bindLong(23, entity.getWeight());
 
        // The nullable strings continue from ordinal 23 (bssid, bind index 24) through ordinal 32
        // (multipleVersion, index 33).
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(24, bssid);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(25, ssid);
        }
 
        String wifiPwd = entity.getWifiPwd();
        if (wifiPwd != null) {
            stmt.bindString(26, wifiPwd);
        }
 
        String gpsid = entity.getGpsid();
        if (gpsid != null) {
            stmt.bindString(27, gpsid);
        }
 
        String edogModel = entity.getEdogModel();
        if (edogModel != null) {
            stmt.bindString(28, edogModel);
        }
 
        String edogVersion = entity.getEdogVersion();
        if (edogVersion != null) {
            stmt.bindString(29, edogVersion);
        }
 
        String radarModel = entity.getRadarModel();
        if (radarModel != null) {
            stmt.bindString(30, radarModel);
        }
 
        String radarVersion = entity.getRadarVersion();
        if (radarVersion != null) {
            stmt.bindString(31, radarVersion);
        }
 
        String updateUrlAction = entity.getUpdateUrlAction();
        if (updateUrlAction != null) {
            stmt.bindString(32, updateUrlAction);
        }
 
        String multipleVersion = entity.getMultipleVersion();
        if (multipleVersion != null) {
            stmt.bindString(33, multipleVersion);
        }
        // This last block of primitives covers ordinals 33 to 36 at bind indexes 34 to 37.
        // SdCapacity is a long, so it is passed through bindLong without narrowing.
        stmt.bindLong(34, entity.getSupportMailSocket());
        stmt.bindLong(35, entity.getSdCapacity());
        stmt.bindLong(36, entity.getCamCount());
        stmt.bindLong(37, entity.getEncodec());
 
        // The final column, ordinal 37 at bind index 38. That makes 38 parameters in total, one
        // for each table column.
        String mstarDeviceid = entity.getMstarDeviceid();
        if (mstarDeviceid != null) {
            stmt.bindString(38, mstarDeviceid);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload above, but for Android's SQLiteStatement. The
     * two must stay identical in index order and null handling, or rows written through the two
     * paths would differ.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Device entity) {
        // Same reason as in the other overload: clearing stops a skipped null field from
        // inheriting an earlier bound value.
        stmt.clearBindings();
 
        // A missing id stays NULL, so SQLite assigns the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields at bind indexes 2 to 6 are bound unconditionally.
        stmt.bindLong(2, entity.getDevType());
        stmt.bindLong(3, entity.getUseType());
        stmt.bindLong(4, entity.getPartType());
        stmt.bindLong(5, entity.getMailSocketPort());
        stmt.bindLong(6, entity.getLoginLevel());
 
        // Absent strings are skipped and stored as NULL.
        String devUuid = entity.getDevUuid();
        if (devUuid != null) {
            stmt.bindString(7, devUuid);
        }
 
        String appModel = entity.getAppModel();
        if (appModel != null) {
            stmt.bindString(8, appModel);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(9, model);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(10, brand);
        }
 
        String sp = entity.getSp();
        if (sp != null) {
            stmt.bindString(11, sp);
        }
 
        String soc = entity.getSoc();
        if (soc != null) {
            stmt.bindString(12, soc);
        }
 
        String emmc = entity.getEmmc();
        if (emmc != null) {
            stmt.bindString(13, emmc);
        }
 
        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(14, orderNum);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(15, deviceName);
        }
 
        String ipAddrStr = entity.getIpAddrStr();
        if (ipAddrStr != null) {
            stmt.bindString(16, ipAddrStr);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(17, version);
        }
 
        String innerModel = entity.getInnerModel();
        if (innerModel != null) {
            stmt.bindString(18, innerModel);
        }
 
        String innerVersion = entity.getInnerVersion();
        if (innerVersion != null) {
            stmt.bindString(19, innerVersion);
        }
 
        String hardversion = entity.getHardversion();
        if (hardversion != null) {
            stmt.bindString(20, hardversion);
        }
        // uCode, lastAccessDate and weight go to indexes 21 to 23, matching the other overload.
        stmt.bindLong(21, entity.getUCode());
        stmt.bindLong(22, entity.getLastAccessDate());
        stmt.bindLong(23, entity.getWeight());
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(24, bssid);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(25, ssid);
        }
 
        String wifiPwd = entity.getWifiPwd();
        if (wifiPwd != null) {
            stmt.bindString(26, wifiPwd);
        }
 
        String gpsid = entity.getGpsid();
        if (gpsid != null) {
            stmt.bindString(27, gpsid);
        }
 
        String edogModel = entity.getEdogModel();
        if (edogModel != null) {
            stmt.bindString(28, edogModel);
        }
 
        String edogVersion = entity.getEdogVersion();
        if (edogVersion != null) {
            stmt.bindString(29, edogVersion);
        }
 
        String radarModel = entity.getRadarModel();
        if (radarModel != null) {
            stmt.bindString(30, radarModel);
        }
 
        String radarVersion = entity.getRadarVersion();
        if (radarVersion != null) {
            stmt.bindString(31, radarVersion);
        }
 
        String updateUrlAction = entity.getUpdateUrlAction();
        if (updateUrlAction != null) {
            stmt.bindString(32, updateUrlAction);
        }
 
        String multipleVersion = entity.getMultipleVersion();
        if (multipleVersion != null) {
            stmt.bindString(33, multipleVersion);
        }
        // Indexes 34 to 37, identical to the DatabaseStatement path.
        stmt.bindLong(34, entity.getSupportMailSocket());
        stmt.bindLong(35, entity.getSdCapacity());
        stmt.bindLong(36, entity.getCamCount());
        stmt.bindLong(37, entity.getEncodec());
 
        // Index 38, the last column.
        String mstarDeviceid = entity.getMstarDeviceid();
        if (mstarDeviceid != null) {
            stmt.bindString(38, mstarDeviceid);
        }
    }

    /**
     * Reads only the primary key. The offset is where this table's columns start in the cursor
     * row, so offset + 0 is "_id". A NULL column yields a null key rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first because getLong on a NULL column would return 0, which could be
        // mistaken for a real key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Builds a new Device through its full constructor, whose arguments must come in column
        // order. With offset 5, for example, devType is read from cursor column 6 and
        // mstarDeviceid from column 42. Nullable columns are null-checked so that NULL becomes
        // null rather than an empty or zero value. NOT NULL int and long columns are read
        // directly.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // devType
            cursor.getInt(offset + 2), // useType
            cursor.getInt(offset + 3), // partType
            cursor.getInt(offset + 4), // mailSocketPort
            cursor.getInt(offset + 5), // loginLevel
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // devUuid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // appModel
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // model
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // brand
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sp
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // soc
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // emmc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // orderNum
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // deviceName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // ipAddrStr
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // version
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // innerModel
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // innerVersion
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // hardversion
            cursor.getInt(offset + 20), // uCode
            cursor.getLong(offset + 21), // lastAccessDate
            cursor.getInt(offset + 22), // weight
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // bssid
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // ssid
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // wifiPwd
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // gpsid
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // edogModel
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // edogVersion
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // radarModel
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // radarVersion
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // updateUrlAction
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // multipleVersion
            cursor.getInt(offset + 33), // supportMailSocket
            cursor.getLong(offset + 34), // sdCapacity
            cursor.getInt(offset + 35), // camCount
            cursor.getInt(offset + 36), // encodec
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37) // mstarDeviceid
        );
        // The caller receives a fresh instance. The overload below fills an existing one instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Overwrites every field of an existing entity from the row at the given offset, in the
        // same column order and with the same null rules as the constructor path. Every field is
        // replaced, including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // The NOT NULL int columns are read without a null check, matching the schema constraints.
        entity.setDevType(cursor.getInt(offset + 1));
        entity.setUseType(cursor.getInt(offset + 2));
        entity.setPartType(cursor.getInt(offset + 3));
        entity.setMailSocketPort(cursor.getInt(offset + 4));
        entity.setLoginLevel(cursor.getInt(offset + 5));
        // Nullable text columns become null when the column is NULL, so a previously set value is
        // cleared rather than kept.
        entity.setDevUuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAppModel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setModel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBrand(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSp(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSoc(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setEmmc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOrderNum(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDeviceName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIpAddrStr(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVersion(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setInnerModel(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setInnerVersion(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setHardversion(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUCode(cursor.getInt(offset + 20));
        // lastAccessDate uses getLong to match its long type. Using getInt would truncate large
        // values.
        entity.setLastAccessDate(cursor.getLong(offset + 21));
        entity.setWeight(cursor.getInt(offset + 22));
        entity.setBssid(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setSsid(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setWifiPwd(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setGpsid(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setEdogModel(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setEdogVersion(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setRadarModel(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setRadarVersion(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setUpdateUrlAction(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setMultipleVersion(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        // The last primitive block is read in the same order it is bound: supportMailSocket, then
        // sdCapacity (long), camCount and encodec.
        entity.setSupportMailSocket(cursor.getInt(offset + 33));
        entity.setSdCapacity(cursor.getLong(offset + 34));
        entity.setCamCount(cursor.getInt(offset + 35));
        entity.setEncodec(cursor.getInt(offset + 36));
        // The last column, offset + 37, closes the 38-column row.
        entity.setMstarDeviceid(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Device entity, long rowId) {
        // Writes the row id returned by the insert back into the entity, so later updates and
        // deletes address the same row. Because "_id" is INTEGER PRIMARY KEY it equals the row id.
        // For example, inserting with a null id that SQLite stores as row 7 leaves the entity with
        // id 7.
        entity.setId(rowId);
        // Returns the same value as a Long, so the caller can use it as the key.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Device entity) {
        // Null-tolerant: a null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Device entity) {
        // True only when an id is set, meaning the entity has been stored or was given a key. The
        // entity argument must not be null here, because getId is called on it directly.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true tells the base class that rows in this table may be changed through
        // update operations.
        return true;
    }
    
}
