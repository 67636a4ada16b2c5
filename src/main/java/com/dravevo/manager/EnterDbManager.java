/*
 * Holds one process-wide greenDAO session over an SQLite file in the app's data directory and
 * hands out its statistics, cloud-sign and proxy DAOs. init must run before any getter is used,
 * and later calls to init do nothing. Opening the database runs the stepwise upgrade below; one of
 * its steps encrypts stored credentials with a key read from the ysp_rongCloud preferences, so the
 * key is loaded before the database is opened. delete empties the sign and proxy tables but leaves
 * the statistics table.
 */
package com.dravevo.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dravevo.db.green.AppStatisticsDao;
import com.dravevo.db.green.DaoMaster;
import com.dravevo.db.green.DaoSession;
import com.dravevo.db.green.XCloudSignDao;
import com.dravevo.db.green.YspProxyDao;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.FileUtils;

import java.io.File;

/**
 * function description: 管理所有的数据操作实例
 *                       这是一个单例模式
 */
public class EnterDbManager {

    /**
     * Value of the "uuid" preference, used as the encryption key in the credential migration; it
     * is set in init before the database is opened.
     */
    private String key;

    /**
     * Guards init so the database and DAOs are created only once per process.
     */
    private boolean init = false;

    private AppStatisticsDao appStatisticsDao;
    private XCloudSignDao xCloudSignDao;
    private YspProxyDao yspProxyDao;

    /**
     * Holder class: the JVM creates the instance when the holder is first loaded, which happens on
     * the first getInstances call.
     */
    private static final class EnterDbManagerInner{
        private static final EnterDbManager instances = new EnterDbManager();
    }

    private EnterDbManager(){

    }

    public static EnterDbManager getInstances(){
        return EnterDbManagerInner.instances;
    }

    public void init(Context context) {
        if (!init) {
            init = true;
            key = context.getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE).getString("uuid", "");
            // Environment.getDataDirectory is /data, so the file lives at
            // /data/data/<package>/extra/app-enter; the directory is created first so that SQLite
            // can create the file inside it.
            String path = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/extra/";
            FileUtils.makeRootDirectory(path);
            File file = new File(path, "app-enter");
            // The overridden onUpgrade replaces the helper's inherited upgrade handling with
            // per-version steps that keep existing data.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, file.getAbsolutePath(), null) {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Step i migrates from version i to i+1, so every missed step runs in order.
                    // For example, upgrading from 2 to 5 runs cases 2, 3 and 4: it encrypts
                    // credentials, rebuilds the statistics table and adds the proxy table.
                    // Versions with no case do nothing.
                    for (int i = oldVersion; i < newVersion; i++) {
                        switch (i) {
                            case 1:
                                XCloudSignDao.createTable(db, true);
                                break;
                            case 2:
                                update2EncData(db);
                                break;
                            case 3:
                                updateStatisticsTab(db);
                                break;
                            case 4:
                                YspProxyDao.createTable(db, true);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            // Opening the database writable triggers creation or the upgrade above, which depends
            // on key already being set.
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            // All three DAOs come from this single session.
            DaoSession daoSession = daoMaster.newSession();
            appStatisticsDao = daoSession.getAppStatisticsDao();
            xCloudSignDao = daoSession.getXCloudSignDao();
            yspProxyDao = daoSession.getYspProxyDao();
        }
    }

    /**
     * Drops and recreates the statistics table, so rows recorded before this upgrade are
     * discarded.
     */
    private void updateStatisticsTab(SQLiteDatabase db) {
        AppStatisticsDao.dropTable(db, true);
        AppStatisticsDao.createTable(db, true);
    }

    /**
     * data encrypt
     */
    private void update2EncData(SQLiteDatabase db) {
        // Uses the raw table name and column names taken from the DAO property metadata, because
        // the upgrade runs on the bare SQLiteDatabase before any session exists.
        String tabName = "XCLOUD_SIGN";
        String user_host = XCloudSignDao.Properties.Host.columnName;
        String user_name = XCloudSignDao.Properties.UserName.columnName;
        String user_pass = XCloudSignDao.Properties.Password.columnName;
        Cursor cursor = db.query(tabName, null, null, null, null, null, null);
        if (cursor != null) {
            // 开始更新数据
            while (cursor.moveToNext()) {
                String host = cursor.getString(cursor.getColumnIndex(user_host));
                String userName = cursor.getString(cursor.getColumnIndex(user_name));
                String password = cursor.getString(cursor.getColumnIndex(user_pass));
                // Username and password are replaced by their encryptions under key; the host
                // stays in clear text and selects the row to update.
                String encUserName = EncUtils.encrypt(key, userName.getBytes());
                String encPassword = EncUtils.encrypt(key, password.getBytes());
                ContentValues contentValues = new ContentValues();
                contentValues.put(user_name, encUserName);
                contentValues.put(user_pass, encPassword);
                db.update(tabName, contentValues, user_host + "=?", new String[]{host});
            }
            cursor.close();
        }
    }

    /**
     * The getters return null until init has run.
     */
    public AppStatisticsDao getAppStatisticsDao() {
        return appStatisticsDao;
    }

    public XCloudSignDao getXCloudSignDao() {
        return xCloudSignDao;
    }

    public YspProxyDao getYspProxyDao() {
        return yspProxyDao;
    }

    /**
     * Failures are printed and swallowed, so delete still goes on to clear the proxy table if this
     * step throws.
     */
    private void clearXCloudSign() {
        try {
            if (xCloudSignDao != null) {
                xCloudSignDao.deleteAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearYspProxy(){
        try {
            if (yspProxyDao != null) {
                yspProxyDao.deleteAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the cloud-sign and proxy tables and leaves the statistics table intact.
     */
    public void delete(){
        clearXCloudSign();
        clearYspProxy();
    }

}
