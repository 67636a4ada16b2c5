/*
 * After boot, reschedules stored reminders. It reads the saved uuid from preferences, with an
 * empty string if unset, and queries that user's reminder records through DatabaseUtil. It then
 * calls setAlarm on each record so its alarm is registered again.
 */
package com.dravevo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravevo.db.DatabaseUtil;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.NotifyInfo;

import java.util.List;

/**
 * 开机启动广播接收
 */
public class StartUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //重设闹钟提醒
        Log.e("StartUpReceiver", "-------- 重设闹钟提醒 ---------");
        String uuid = YspPreferences.getInstance().getSharedPreferences().getString("uuid", "");
        DatabaseUtil dbUtil = new DatabaseUtil();
        List<NotifyInfo> notify = dbUtil.queryNotifiAll(true, uuid);
        // A null result is skipped, and an empty list loops zero times.
        if (notify != null) {
            for (NotifyInfo notifyInfy : notify) {
                //设置已定闹钟，重新调用闹钟提醒
                notifyInfy.setAlarm(context);
            }
        }
    }
}
