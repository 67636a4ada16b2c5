/*
 * Creates the alarm database, a file separate from the contact database, with one table named by
 * EnterplorerHelper.TABLE_NOTIFI. onCreate on first open is the only schema step. With version 1
 * and an empty onUpgrade, a changed schema string reaches only fresh installs.
 */
package com.dravevo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The alarm (reminder) database. Every column is text except the row id; the booleans are kept
 * as "true"/"false" and the combined dateTime text is kept next to its split parts.
 */
public class NotifiDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "alarm_clock.db";
    private static final int DB_VERSION = 1;

    /**
     * An integer primary key is SQLite's rowid, so a row inserted without _id is given the next
     * number.
     */
    private static final String NOTIFI_TABLE_SQL = "create table if not exists " + EnterplorerHelper.TABLE_NOTIFI
            + "(_id integer primary key, focus text, tip text, speech text, content text, name text,"
            + " dateTime text, notifiStatus text, datee text, dateOrig text, time text, timeOrig text,"
            + " repetionTime text, delayTime text, forwardTime text, shake text, userId text,"
            + " musicStatus text, music text, voiceRepore text)";

    public NotifiDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NOTIFI_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
