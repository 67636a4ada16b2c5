/*
 * Converts YspProxy objects to four-column YSP_PROXY rows. The entity's host serves as the text
 * primary key, so SQLite's row id plays no part in identity. The Property ordinals, CREATE TABLE
 * order, bind indexes (ordinal plus one) and cursor offsets all describe the same column order and
 * must change together. host is always bound and read, while user name, password and reserve are
 * bound only when non-null.
 */
package com.dravevo.db.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "YSP_PROXY". The key is the host text.
 */
public class YspProxyDao extends AbstractDao<YspProxy, String> {

    public static final String TABLENAME = "YSP_PROXY";

    /**
     * Properties of entity YspProxy.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true makes host the key property, and getKey and readKey both return it.
         */
        public final static Property Host = new Property(0, String.class, "host", true, "HOST");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property Reserve = new Property(3, String.class, "reserve", false, "RESERVE");
    };


    public YspProxyDao(DaoConfig config) {
        super(config);
    }

    public YspProxyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The primary key allows one row per host. A plain insert for a saved host fails on the
        // constraint instead of adding a duplicate.
        db.execSQL("CREATE TABLE " + constraint + "\"YSP_PROXY\" (" + //
                "\"HOST\" TEXT PRIMARY KEY NOT NULL ," + // 0: host
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"PASSWORD\" TEXT," + // 2: password
                "\"RESERVE\" TEXT);"); // 3: reserve
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"YSP_PROXY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, YspProxy entity) {
        stmt.clearBindings();
        // A null host makes bindString throw, so setHost must be called first.
        stmt.bindString(1, entity.getHost());

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String reserve = entity.getReserve();
        if (reserve != null) {
            stmt.bindString(4, reserve);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the entity's range in the cursor.
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public YspProxy readEntity(Cursor cursor, int offset) {
        YspProxy entity = new YspProxy( //
                cursor.getString(offset + 0), // host
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // reserve
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, YspProxy entity, int offset) {
        // Every field is reassigned, so no value from the object's earlier state survives the
        // reload.
        entity.setHost(cursor.getString(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReserve(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(YspProxy entity, long rowId) {
        // The caller's host is the key, and the SQLite rowId is not used.
        return entity.getHost();
    }

    /** @inheritdoc */
    @Override
    public String getKey(YspProxy entity) {
        // Returns null instead of throwing when the entity is null.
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
