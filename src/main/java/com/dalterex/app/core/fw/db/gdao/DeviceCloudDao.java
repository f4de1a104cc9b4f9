/*
 * Maps DeviceCloud objects to rows of the DEVICE_CLOUD table for greenDAO. createTable and
 * dropTable shape the table, bindValues writes an entity's fields into insert or update
 * statements, and readEntity fills an entity from a cursor row. All three share one column order:
 * _id first, then uuid, model, brand and localPath at positions 1 to 4. The key is the nullable
 * id, which is filled from the row id after an insert.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.fw.db.session.DaoSession;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Table of the cloud descriptions of camera models (DeviceCloud).
 */
public class DeviceCloudDao extends AbstractDao<DeviceCloud, Long> {

    public static final String TABLENAME = "DEVICE_CLOUD";

    /** Ordinals are the column positions in createTable. */
    public static class Properties {
        /**
         * Primary key column _id; it is the only property marked as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Model = new Property(2, String.class, "model", false, "MODEL");
        public final static Property Brand = new Property(3, String.class, "brand", false, "BRAND");
        public final static Property LocalPath = new Property(4, String.class, "localPath", false, "LOCAL_PATH");
    }

    public DeviceCloudDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id the SQLite row id, so a row inserted with no bound id gets
        // one assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_CLOUD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"MODEL\" TEXT," + // 2: model
                "\"BRAND\" TEXT," + // 3: brand
                "\"LOCAL_PATH\" TEXT);"); // 4: localPath
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_CLOUD\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceCloud entity) {
        // Clearing first means a reused statement carries nothing over from the last entity;
        // fields left unbound are written as NULL.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        // Array order sets the parameter index i + 2, since parameter 1 is the id: uuid is 2,
        // model 3, brand 4 and localPath 5.
        String[] texts = {entity.uuid, entity.model, entity.brand, entity.localPath};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceCloud entity) {
        // The platform statement is wrapped so that one binding routine serves both statement
        // types.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected DeviceCloud readEntity(Cursor cursor, int offset) {
        DeviceCloud entity = new DeviceCloud();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DeviceCloud entity, int offset) {
        // offset is the cursor column where this entity's columns begin; the fields are read at
        // offset + 0 to offset + 4 in table order.
        entity.id = readKey(cursor, offset);
        entity.uuid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.model = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.brand = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.localPath = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }

    @Override
    protected final Long updateKeyAfterInsert(DeviceCloud entity, long rowId) {
        // Copies the row id that SQLite assigned back into the entity, so later updates find the
        // row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(DeviceCloud entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean hasKey(DeviceCloud entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
