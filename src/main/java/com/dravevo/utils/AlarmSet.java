/*
 * Schedules and cancels AlarmManager broadcasts to AlarmSeceiver that carry a NotifyInfo,
 * serialized into a bundle under "speech" inside the extra "speech1". A PendingIntent is
 * identified by its request code, here the notification id plus the alarm time, cast to int. To
 * cancel an alarm, the same code must be rebuilt.
 */
package com.dravevo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dravevo.model.NotifyInfo;
import com.dravevo.service.AlarmSeceiver;

public class AlarmSet {

    private AlarmManager alarmManager = null;
    private PendingIntent sender;
    private Context context;
    private Intent intent;

    public AlarmSet(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
    }


    public void setAlarm(NotifyInfo ni, long alarmTime) {
        setAlarm(ni, alarmTime, ni.get_id());
    }

    /**
     * The request code keeps the low 32 bits of id plus alarmTime. FLAG_UPDATE_CURRENT replaces
     * the extras of an existing pending intent with the same code, so setting the same id and time
     * again reschedules that alarm with the new NotifyInfo.
     */
    public void setAlarm(NotifyInfo ni, long alarmTime, int id) {
        intent = new Intent(context, AlarmSeceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("speech", ni);
        intent.putExtra("speech1", bundle);

        sender = PendingIntent.getBroadcast(
                context, (int) (id + alarmTime), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
    }

    public void setAlarm(NotifyInfo notifiInfo, int repetionInterval, long alarmTime) {
        setAlarm(notifiInfo, repetionInterval, alarmTime, notifiInfo.get_id());
    }

    /**
     * repetionInterval is in milliseconds, as AlarmManager.setRepeating expects. The request code
     * is built as in the one-shot variant, but with flag 0, so an existing matching pending intent
     * keeps its old extras.
     */
    public void setAlarm(NotifyInfo notifiInfo, int repetionInterval, long alarmTime, int id) {
        intent = new Intent(context, AlarmSeceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("speech", notifiInfo);
        intent.putExtra("speech1", bundle);

        sender = PendingIntent.getBroadcast(
                context, (int) (id + alarmTime), intent, 0);

         alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, repetionInterval, sender);

        Toast.makeText(context, "提醒设置成功", Toast.LENGTH_SHORT).show();
    }


    public void cancelAlarm(NotifyInfo ni) {
        // Rebuilds the code the set methods use, with the speech recognition's formatted date in
        // place of alarmTime.
        int requestCode = (int) (ni.getSpeechRecognition().getDateTime().getFormatDate() + ni.get_id());

        cancelAlarm(ni, requestCode);
    }

    /**
     * notifiId must be the exact request code used when the alarm was set; the alarms of the
     * other weekdays of a custom repeat, up to six days later, are cancelled with it.
     */
    public void cancelAlarm(NotifyInfo ni, int notifiId) {
        intent = new Intent(context, AlarmSeceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("speech", ni);
        intent.putExtra("speech1", bundle);

        for (int day = 0; day < 7; day++) {
            // The step is one day in milliseconds, 86,400,000. For code N the loop cancels N,
            // N+86,400,000, and so on up to N+518,400,000, all within int range. Because int
            // addition wraps like the long-to-int cast, each code equals the one an alarm set that
            // many days later received. Extras do not affect matching, so cancellation needs only
            // the same receiver and request code.
            sender = PendingIntent.getBroadcast(
                    context, notifiId + day * 24 * 60 * 60 * 1000, intent, 0);

            alarmManager.cancel(sender);
        }
    }
}
