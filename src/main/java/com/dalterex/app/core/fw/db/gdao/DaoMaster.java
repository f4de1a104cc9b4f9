/*
 * Sets up the greenDAO schema of two tables, Device and DeviceCloud, and hands out sessions over
 * one open database. DevOpenHelper creates the tables on first open. The constructor registers
 * both DAO classes, and newSession passes their configs to DaoSession.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.content.Context;

import com.dalterex.app.core.fw.db.session.DaoSession;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Opens the app's database: new DaoMaster(new DaoMaster.DevOpenHelper(context, name).getWritableDb())
 * .newSession().
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helper; raising it makes the helper run onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        DeviceDao.createTable(db, ifNotExists);
        DeviceCloudDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        DeviceDao.dropTable(db, ifExists);
        DeviceCloudDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which DaoSession reads for both DAO classes.
        registerDaoClass(DeviceDao.class);
        registerDaoClass(DeviceCloudDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With session scope, each row is loaded into one shared entity object within a session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables in a new database; an older schema is dropped and created anew. */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Upgrades keep no data: every table is dropped, then created empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
