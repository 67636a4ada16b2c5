/*
 * Creates the contact database at version 1 with three tables from the DDL strings here:
 * colleagues, departments and IM groups. The notifi table name is defined here but is created only
 * by NotifiDbHelper. getRongCloudDatabase is a separate path: it opens the IM SDK's own database
 * file read-only, taking the path from StringUtilSub.
 */
package com.dravevo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import io.rong.app.utils.StringUtilSub;

/**
 * Opens the app's own contact database: the colleague list, the departments and the IM groups.
 * It also holds the table names that DatabaseUtil builds its SQL with, including the alarm table
 * that NotifiDbHelper keeps in a database of its own.
 */
public class EnterplorerHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "enterplorer.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which is empty. Existing databases then
     * keep their old tables, and only new installs run onCreate.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_USUAL_USER_LIST = "usual_user_list";
    public static final String TABLE_DEPARTMENT = "department";
    public static final String TABLE_NOTIFI = "notifi";
    public static final String TABLE_GROUP = "group_info";

    /** DDL of the IM group table; DatabaseUtil.createGroupTable runs it again when needed. */
    public final String groupInfoString = "create table if not exists " + TABLE_GROUP
            + "(_id integer primary key autoincrement, id text, name text, portraitUri text, introduce text,"
            + " number integer, max_number integer, create_user_id text, create_dateTime text, groupMembers text)";

    /**
     * Here _id is a plain text column, not an autoincrement key, so it holds whatever id is
     * inserted.
     */
    private final String departmentString = "create table if not exists " + TABLE_DEPARTMENT
            + "(_id text, departmentId text, departmentName text, companyId text, companyName text,"
            + " parentDepartmentId text, memberNumber text, createdTime text, updatedTime text)";

    public EnterplorerHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * DDL of the colleague table. The contact sync drops the table and runs this again, so the
     * table always holds the latest server list.
     */
    public String getUserListTableSql() {
        // The if-not-exists clause makes a rerun on a table that still exists do nothing, so only
        // a dropped table is rebuilt.
        return "create table if not exists " + TABLE_USUAL_USER_LIST
                + "(_id integer primary key autoincrement, uuid text, name text, password text, department text,"
                + " departmentId text, companyId text, position text, tel text, email text, createdTime text,"
                + " avatar text, isAdmin text)";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, not on later opens.
        db.execSQL(getUserListTableSql());
        db.execSQL(departmentString);
        db.execSQL(groupInfoString);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the IM SDK's own database of the current user, read-only. Returns null when it cannot
     * be opened, for example before the IM client has stored anything.
     */
    public SQLiteDatabase getRongCloudDatabase(Context context) {
        String path = StringUtilSub.getRongCloudDatabasePath(context);
        try {
            // Opening read-only does not create the file, so a missing file throws a
            // SQLiteException subclass and gives null.
            return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            Log.e("EnterplorerHelper", "open " + path + " failed: " + e.getMessage());
            return null;
        }
    }
}
