/*
 * Lazily creates one EnterplorerHelper for the process and hands out the helper or its writable
 * database. getInstance is synchronized so two threads cannot build two helpers. The context from
 * the first call is reduced to the application context, and contexts passed later are ignored.
 */
package com.dravevo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the one EnterplorerHelper of the process, so every DatabaseUtil shares the same
 * connection to the contact database.
 */
public class EnterplorerManager {

    private static EnterplorerManager instance;

    private final EnterplorerHelper enterplorerHelper;

    private EnterplorerManager(Context context) {
        // The application context keeps the process-wide helper from holding an Activity alive.
        enterplorerHelper = new EnterplorerHelper(context.getApplicationContext());
    }

    public static synchronized EnterplorerManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterplorerManager(context);
        }
        return instance;
    }

    public EnterplorerHelper getEnterplorerHelper() {
        return enterplorerHelper;
    }

    public SQLiteDatabase getWritableDatabase() {
        // SQLiteOpenHelper returns the same open database on repeated calls and creates the file
        // on the first.
        return enterplorerHelper.getWritableDatabase();
    }
}
