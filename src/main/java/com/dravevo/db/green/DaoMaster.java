/*
 * Binds the three table DAOs into one schema. The constructor registers each DAO class so that
 * AbstractDaoMaster builds a config for it, and newSession passes those configs together with the
 * open database to a DaoSession. createAllTables and dropAllTables must list the same DAOs as the
 * constructor, or a registered DAO will have no table to work on. OpenHelper creates a new
 * database but leaves onUpgrade to its subclasses.
 */
package com.dravevo.db.green;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the DAO schema: knows every DAO class and creates or drops their tables.
 * Schema version 5: EnterDbManager upgrades older files step by step (1 to 2 adds XCLOUD_SIGN,
 * 2 to 3 encrypts its credentials, 3 to 4 rebuilds APP_STATISTICS, 4 to 5 adds YSP_PROXY).
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given both to SQLiteOpenHelper and to AbstractDaoMaster. Raising it makes Android call
     * onUpgrade the next time an older file is opened.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates the tables of all DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        AppStatisticsDao.createTable(db, ifNotExists);
        XCloudSignDao.createTable(db, ifNotExists);
        YspProxyDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of all DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AppStatisticsDao.dropTable(db, ifExists);
        XCloudSignDao.dropTable(db, ifExists);
        YspProxyDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false, because a new file has no tables yet, so a plain CREATE TABLE is expected to
            // succeed.
            createAllTables(db, false);
        }
    }

    /** For development: an upgrade drops all tables and creates them again, losing the data. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true, so the drop still works on a file that lacks one of the tables,
            // and onCreate then builds the full current schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AppStatisticsDao.class);
        registerDaoClass(XCloudSignDao.class);
        registerDaoClass(YspProxyDao.class);
    }

    public DaoSession newSession() {
        // With the Session scope, loading the same key twice within one session gives back the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * The caller chooses the identity scope; both overloads share this master's database and DAO
     * configs.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
