/*
 * Converts AppStatistics objects to rows of a seven-column table and back, through the hooks
 * greenDAO's AbstractDao calls on insert and query. The column order is fixed in several places
 * that must agree: the Property ordinals, the CREATE TABLE column list, and the cursor offsets in
 * both readEntity methods. bindValues uses the same order shifted by one, because SQLite bind
 * indexes start at 1. Every column is nullable, so a null field is left unbound and stored as
 * NULL, and a NULL column reads back as null.
 */
package com.dravevo.db.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "APP_STATISTICS". The entity has no primary key, so the key type is Void: rows
 * can be inserted, queried and deleted with deleteAll, but not updated or deleted one by one.
 */
public class AppStatisticsDao extends AbstractDao<AppStatistics, Void> {

    /**
     * Must stay equal to the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "APP_STATISTICS";

    /**
     * Properties of entity AppStatistics.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in the entity's part of a cursor. The false flag
         * marks the property as not a primary key, and it is false for all seven properties here.
         */
        public final static Property Uuid = new Property(0, String.class, "uuid", false, "UUID");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property AppId = new Property(2, String.class, "appId", false, "APP_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property CompanyId = new Property(4, String.class, "companyId", false, "COMPANY_ID");
        /**
         * The only numeric column. It is a boxed Long so that a missing time stays null instead of
         * becoming 0, and it is stored as INTEGER.
         */
        public final static Property TimeStamp = new Property(5, Long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property DepartmentId = new Property(6, String.class, "departmentId", false, "DEPARTMENT_ID");
    };


    public AppStatisticsDao(DaoConfig config) {
        super(config);
    }

    public AppStatisticsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing when the table already exists. With false,
        // execSQL throws if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_STATISTICS\" (" + //
                "\"UUID\" TEXT," + // 0: uuid
                "\"URL\" TEXT," + // 1: url
                "\"APP_ID\" TEXT," + // 2: appId
                "\"TITLE\" TEXT," + // 3: title
                "\"COMPANY_ID\" TEXT," + // 4: companyId
                "\"TIME_STAMP\" INTEGER," + // 5: timeStamp
                "\"DEPARTMENT_ID\" TEXT);"); // 6: departmentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_STATISTICS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AppStatistics entity) {
        // If the statement is reused for the next entity, old bindings must go first. Otherwise a
        // null field here would keep the previous entity's value instead of being stored as NULL.
        stmt.clearBindings();

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(3, appId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(5, companyId);
        }

        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            // bindLong takes a primitive long, so the Long is unboxed here. The null check above
            // keeps that unboxing from throwing.
            stmt.bindLong(6, timeStamp);
        }

        String departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindString(7, departmentId);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so the key is always null, whatever the row holds.
        return null;
    }

    /** @inheritdoc */
    @Override
    public AppStatistics readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor, and it can be nonzero
        // when another table's columns come first. For example, with offset 3, uuid comes from
        // column 3 and timeStamp from column 8.
        AppStatistics entity = new AppStatistics( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uuid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // companyId
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // timeStamp
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // departmentId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppStatistics entity, int offset) {
        // Every field is overwritten, and a NULL column sets its field to null. No value from the
        // object's earlier state survives the reload.
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCompanyId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimeStamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDepartmentId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(AppStatistics entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(AppStatistics entity) {
        // Returns null for every entity, a null argument included.
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
