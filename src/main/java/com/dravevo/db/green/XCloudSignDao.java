/*
 * Converts XCloudSign objects to XCLOUD_SIGN rows for greenDAO. host is a text primary key, so the
 * key comes from the entity itself and not from SQLite's row id. The column order is shared by the
 * Property ordinals, CREATE TABLE, the bind indexes (shifted by one) and the cursor offsets, and
 * all of them must stay aligned. Because the key column is NOT NULL, host is bound and read
 * without null checks. The other five columns are optional.
 */
package com.dravevo.db.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "XCLOUD_SIGN". The key is the host text.
 */
public class XCloudSignDao extends AbstractDao<XCloudSign, String> {

    public static final String TABLENAME = "XCLOUD_SIGN";

    /**
     * Properties of entity XCloudSign.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true marks host as the primary key property, and it is the only such property in this
         * table.
         */
        public final static Property Host = new Property(0, String.class, "host", true, "HOST");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property Reserve1 = new Property(3, String.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(4, String.class, "reserve2", false, "RESERVE2");
        public final static Property Reserve3 = new Property(5, String.class, "reserve3", false, "RESERVE3");
    };


    public XCloudSignDao(DaoConfig config) {
        super(config);
    }

    public XCloudSignDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // HOST is TEXT PRIMARY KEY NOT NULL, so a plain insert for a host that is already saved
        // fails with a constraint error instead of adding a second row. To change a saved host,
        // replace or update its row.
        db.execSQL("CREATE TABLE " + constraint + "\"XCLOUD_SIGN\" (" + //
                "\"HOST\" TEXT PRIMARY KEY NOT NULL ," + // 0: host
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"PASSWORD\" TEXT," + // 2: password
                "\"RESERVE1\" TEXT," + // 3: reserve1
                "\"RESERVE2\" TEXT," + // 4: reserve2
                "\"RESERVE3\" TEXT);"); // 5: reserve3
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"XCLOUD_SIGN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, XCloudSign entity) {
        // Clears any values left from an earlier use of the statement, so unset optional columns
        // go in as NULL.
        stmt.clearBindings();
        // There is no null check here, and bindString throws IllegalArgumentException on null, so
        // host must be set before saving.
        stmt.bindString(1, entity.getHost());

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindString(4, reserve1);
        }

        String reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindString(5, reserve2);
        }

        String reserve3 = entity.getReserve3();
        if (reserve3 != null) {
            stmt.bindString(6, reserve3);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, so it is read at offset + 0. The NOT NULL column
        // needs no isNull check.
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public XCloudSign readEntity(Cursor cursor, int offset) {
        // host is read directly because its column cannot be NULL. Each of the other columns maps
        // NULL to null.
        XCloudSign entity = new XCloudSign( //
                cursor.getString(offset + 0), // host
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // reserve1
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // reserve2
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // reserve3
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, XCloudSign entity, int offset) {
        // All fields are overwritten, host included, so a reused object takes on the identity of
        // the row that was read.
        entity.setHost(cursor.getString(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReserve1(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReserve2(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReserve3(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(XCloudSign entity, long rowId) {
        // The key is the host the caller set, so rowId is ignored and the entity is left
        // unchanged.
        return entity.getHost();
    }

    /** @inheritdoc */
    @Override
    public String getKey(XCloudSign entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getHost();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
