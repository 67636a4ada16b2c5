/*
 * Builds one greenDAO session over a database, giving each of three entity DAOs its own copy of
 * the shared config with an identity scope of the requested type. The constructor clones and
 * scopes every config before creating the DAO that uses it. It then registers each DAO under its
 * entity class so the base session can route generic entity calls. clear() empties the three
 * identity scopes, so later loads read rows from the database instead of cached objects.
 */
package com.dravevo.db.green;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appStatisticsDaoConfig;
    private final DaoConfig xCloudSignDaoConfig;
    private final DaoConfig yspProxyDaoConfig;

    private final AppStatisticsDao appStatisticsDao;
    private final XCloudSignDao xCloudSignDao;
    private final YspProxyDao yspProxyDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up here local to this session; a map with no entry
        // for a DAO class fails here with a NullPointerException.
        appStatisticsDaoConfig = daoConfigMap.get(AppStatisticsDao.class).clone();
        appStatisticsDaoConfig.initIdentityScope(type);

        xCloudSignDaoConfig = daoConfigMap.get(XCloudSignDao.class).clone();
        xCloudSignDaoConfig.initIdentityScope(type);

        yspProxyDaoConfig = daoConfigMap.get(YspProxyDao.class).clone();
        yspProxyDaoConfig.initIdentityScope(type);

        appStatisticsDao = new AppStatisticsDao(appStatisticsDaoConfig, this);
        xCloudSignDao = new XCloudSignDao(xCloudSignDaoConfig, this);
        yspProxyDao = new YspProxyDao(yspProxyDaoConfig, this);

        registerDao(AppStatistics.class, appStatisticsDao);
        registerDao(XCloudSign.class, xCloudSignDao);
        registerDao(YspProxy.class, yspProxyDao);
    }
    
    public void clear() {
        appStatisticsDaoConfig.getIdentityScope().clear();
        xCloudSignDaoConfig.getIdentityScope().clear();
        yspProxyDaoConfig.getIdentityScope().clear();
    }

    public AppStatisticsDao getAppStatisticsDao() {
        return appStatisticsDao;
    }

    public XCloudSignDao getXCloudSignDao() {
        return xCloudSignDao;
    }

    public YspProxyDao getYspProxyDao() {
        return yspProxyDao;
    }

}
