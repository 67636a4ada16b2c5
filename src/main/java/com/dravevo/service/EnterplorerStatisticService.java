/*
 * Keeps web app visits in a local greenDAO table and uploads them in batches. StatisticsTask
 * inserts one row per visit through insertWebAppInfo, stamped with the current time. Each start
 * command with an intent queues a SendTask on a single background thread. SendTask reads every
 * row, builds a JSON array and posts it through HttpMethods. When the reply has status 1,
 * StaticSubscriber deletes rows no newer than the batch's newest timestamp. Every outcome,
 * including an empty table, stops the service.
 */
package com.dravevo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.db.green.AppStatistics;
import com.dravevo.db.green.AppStatisticsDao;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.model.UserInfo;

import de.greenrobot.dao.query.Query;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用访问统计的后台服务
 */

public class EnterplorerStatisticService extends Service {

    private static final String TAG = "EnterplorerService";

    /**
     * A single thread means that overlapping start commands run their SendTasks one after another.
     */
    private ScheduledExecutorService sendStatisticExecutor =
            Executors.newSingleThreadScheduledExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            sendStatisticExecutor.execute(new SendTask());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This is the one exit for every path. stopSelf() with no id ends the service no matter how
     * many starts it received.
     */
    private void finishStatistic() {
        stopSelf();
    }

    /**
     * With no UserInfo, the task does nothing. The two-argument constructor leaves appId and title
     * as empty strings.
     */
    public static class StatisticsTask implements Runnable {

        private String url = "";
        private String appId = "";
        private String title = "";
        private UserInfo userInfo;

        public StatisticsTask(UserInfo userInfo, String url, String appId, String title) {
            this.userInfo = userInfo;
            this.url = url;
            this.appId = appId;
            this.title = title;
        }

        public StatisticsTask(String url, UserInfo userInfo) {
            this.url = url;
            this.userInfo = userInfo;
        }

        @Override
        public void run() {
            if (userInfo != null) {
                EnterplorerStatisticService.insertWebAppInfo(userInfo.getUuid(),
                        userInfo.getCompanyId(), appId, title, url, userInfo.getDepartmentId());
            }
        }
    }

    private class SendTask implements Runnable {

        @Override
        public void run() {
            AppStatisticsDao statisticsDao = EnterDbManager.getInstances().getAppStatisticsDao();
            Query<AppStatistics> query = statisticsDao.queryBuilder().build();
            List<AppStatistics> appList = query.list();
            if (appList != null && appList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                // Tracks the newest timestamp in the batch. For example, rows stamped 1000, 3000
                // and 2000 give 3000, which bounds the later delete.
                long sentUpTo = 0;
                for (AppStatistics appStatistics : appList) {
                    sentUpTo = Math.max(sentUpTo, appStatistics.getTimeStamp());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("uuid", appStatistics.getUuid());
                        jsonObject.put("title", appStatistics.getTitle());
                        jsonObject.put("companyId", appStatistics.getCompanyId());
                        jsonObject.put("timeStamp", appStatistics.getTimeStamp());
                        jsonObject.put("appId", appStatistics.getAppId());
                        jsonObject.put("url", appStatistics.getUrl());
                        jsonObject.put("departmentId", appStatistics.getDepartmentId());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonArray.length() > 0) {
                    String data = jsonArray.toString();
                    Log.d(TAG, data);
                    HttpMethods.getInstance().statisticData(data, new StaticSubscriber(sentUpTo));
                    Log.d(TAG, "start send");
                } else {
                    // This branch is reached only when every row failed to serialize.
                    finishStatistic();
                }
            } else {
                finishStatistic();
            }
        }
    }

    private class StaticSubscriber extends BaseSubscriberAdapter<JSONObject> {

        private final long sentUpTo;

        StaticSubscriber(long sentUpTo) {
            this.sentUpTo = sentUpTo;
        }

        @Override
        public void onNext(JSONObject jsonObject) {
            // A missing status defaults to 0 and counts as failure, which keeps all rows for the
            // next run.
            int status = jsonObject.optInt("status", 0);
            if (1 == status) {
                try {
                    AppStatisticsDao dao = EnterDbManager.getInstances().getAppStatisticsDao();
                    // Deletes only the rows up to this batch's newest visit; later visits are kept.
                    dao.queryBuilder().where(AppStatisticsDao.Properties.TimeStamp.le(sentUpTo))
                            .buildDelete().executeDeleteWithoutDetachingEntities();
                } finally {
                    // The finally block stops the service even if the delete throws.
                    finishStatistic();
                }
            } else {
                finishStatistic();
            }
        }

        @Override
        public void onError(String errorMessage) {
            finishStatistic();
        }
    }

    public static void insertWebAppInfo(String token, String companyId, String appId, String title, String url, String departmentId) {
        AppStatisticsDao dao = EnterDbManager.getInstances().getAppStatisticsDao();
        // The timestamp is taken at insert time, so SendTask's delete bound compares insert times.
        AppStatistics appStatistics = new AppStatistics(token, url, appId, title, companyId, System.currentTimeMillis(), departmentId);
        dao.insert(appStatistics);
    }

}
