/*
 * Models one reminder and turns it into alarms. The constructor fills defaults and the user id,
 * and setRepetitionTime keeps the weekday flags in step with the repeat text. countForwardTime
 * derives the trigger from the SpeechRecognition date time minus the forward minutes. setAlarm
 * picks a repeat mode from the repeat text and passes this object, a start time, an interval where
 * needed and get_id() to AlarmSet.
 */
package com.dravevo.model;

import android.content.Context;
import android.util.Log;

import com.dravevo.inter.NotificationInter;
import com.dravevo.manager.YspPreferences;
import com.dravevo.utils.AlarmSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotifyInfo implements NotificationInter{

    /**
     * Replaced in the constructor by the stored "uuid" preference, which is empty when the key is
     * absent.
     */
    private String userId ="";
    private SpeechRecognition speechRecognition;
    // 重复时间
    private String repetitionTime;
    // 推迟时间
    private String delayTime;
    // 提前时间
    private String forwardTime;
    // 震动
    private boolean shake;
    // 音乐
    private boolean musicStatus;
    // 音乐路径
    private String music;
    // 歌曲名称
    private String musicName;
    // 语音播报
    private boolean voiceRepore;


    private String notifiStatus;

    private int _id;

    public boolean[] getRepetitionBool() {
        return repetitionBool;
    }

    public void setRepetitionBool(boolean[] repetitionBool) {
        this.repetitionBool = repetitionBool;
    }

    /**
     * Index 0 is Monday through 6 Sunday for both setRepetitionTime and countForwardTime(int);
     * nine slots are allocated but only the first seven are read.
     */
    private boolean[] repetitionBool;

    public NotifyInfo(){
        this.userId = YspPreferences.getInstance().getSharedPreferences().getString("uuid", "");
        this.shake = true;
        this.musicStatus = true;
        this.music = "";
        this.musicName = "";
        this.voiceRepore = true;
        this.notifiStatus = "true";
        this.repetitionTime = "";
        // Minute counts kept as text; forwardTime must parse as an integer because
        // countForwardTime calls Integer.parseInt on it.
        this.delayTime = "5";
        this.forwardTime = "0";
        // Allocated before any setter can run, since setRepetitionTime writes into it; an array
        // passed to setRepetitionBool needs at least seven entries.
        this.repetitionBool = new boolean[9];
        this.speechRecognition = new SpeechRecognition();
    }
    public SpeechRecognition getSpeechRecognition() {
        return speechRecognition;
    }

    public void setSpeechRecognition(SpeechRecognition speechRecognition) {
        this.speechRecognition = speechRecognition;
    }

    public String getRepetitionTime() {
        return repetitionTime;
    }

    public void setRepetitionTime(String repetitionTime) {
        this.repetitionTime = repetitionTime;
        // The weekdays are stored only in this text, e.g. "周一,三", so a reminder read back from
        // the database gets its weekday flags from it.
        for (int i = 0; i < 7 && repetitionTime != null && repetitionTime.startsWith("周"); i++) {
            // Position 0 holds 周, hence > 0: for "周一,三", i 0 finds 一 at 1 and i 2 finds 三 at 3,
            // while all others give -1. Text without the 周 prefix leaves earlier flags as they
            // were.
            repetitionBool[i] = repetitionTime.indexOf("一二三四五六日".charAt(i)) > 0;
        }
    }

    public String getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public String getForwardTime() {
        return forwardTime;
    }

    public void setForwardTime(String forwardTime) {
        this.forwardTime = forwardTime;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public boolean getShake() {
        return shake;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public boolean getVoiceRepore() {
        return voiceRepore;
    }

    public void setVoiceRepore(boolean voiceRepore){
        this.voiceRepore = voiceRepore;
    }

    public String getNotifiStatus() {
        return notifiStatus;
    }

    public void setNotifiStatus(String notifiStatus) {
        this.notifiStatus = notifiStatus;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isShake() {
        return shake;
    }


    public boolean getMusicStatus() {
        return musicStatus;
    }

    public void setMusicStatus(boolean musicStatus) {
        this.musicStatus = musicStatus;
    }

    public boolean isVoiceRepore() {
        return voiceRepore;
    }

    public boolean isMusicStatus() {
        return musicStatus;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }


    public long  countForwardTime() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long date = getSpeechRecognition().getDateTime().getFormatDate();

        // 计算实际提醒时间
        long forwardMinute = Integer.parseInt(getForwardTime())*60*1000;
        // An event at 10:00 with forwardTime "15" subtracts 900,000 ms, giving 9:45.
        date = date- forwardMinute;

        // 检查提醒时间是否已经过期，若已经过期则将提醒时间还原

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // If the shifted time is already past, the unshifted event time is returned, so at 9:50
        // the 9:45 trigger turns back into 10:00. The fallback itself is not checked against now.
        if (calendar.getTime().after(new Date())) {
        }else {
            date = getSpeechRecognition().getDateTime().getFormatDate();
        }
        return date;
    }

    /**
     * The first alarm time from countForwardTime() on that falls on the given weekday, 0 being
     * Monday and 6 Sunday.
     */
    public long countForwardTime(int weekday) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(countForwardTime());
        // Calendar counts Sunday as 1 and Monday as 2, so (weekday + 1) % 7 + 1 maps 0 to 2 and 6
        // to 1. Stepping one day at a time keeps the time of day and takes at most six steps.
        while (calendar.get(Calendar.DAY_OF_WEEK) != (weekday + 1) % 7 + 1) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    public void setAlarm(Context context) {

        String repetitionTime = getRepetitionTime();
        AlarmSet alarmSet = new AlarmSet(context);
        // 每天
        Log.e("repetitionTime", repetitionTime);
        // Exact text match; the 每天 branch passes 86,400,000 ms, one day, as the interval.
        if(repetitionTime.equals("每天")){
            alarmSet.setAlarm(this, 24*60*60*1000,countForwardTime(),get_id());
        }
        // 从不
        else if (repetitionTime.equals("从不")) {
            alarmSet.setAlarm(this,countForwardTime(),get_id());
        }
        // 自定义提醒周期
        else if (!repetitionTime.equals("")) {
            // Each selected weekday sets a weekly alarm from its first day at the alarm time.
            for ( int i = 0 ; i < 7 ; i++){
                if (getRepetitionBool()[i]) {
                    // 604,800,000 ms is one week and fits in an int; each checked weekday gets its
                    // own call, started on its first matching day.
                    alarmSet.setAlarm(this, 7 * 24 * 60 * 60 * 1000, countForwardTime(i), get_id());
                }
            }
        }
        else {
            // Reached for the empty repeat text the constructor sets; it logs and schedules the
            // same single alarm as the 从不 branch.
            Log.e("setAlarm","无法设置重复提醒");
            alarmSet.setAlarm(this,countForwardTime(),get_id());
        }

    }
}
