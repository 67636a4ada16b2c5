/*
 * Holds a date string and a time string, plus two "Orig" strings that start empty. It turns the
 * date and time into a millisecond timestamp or a Date. The constructor fills both from the
 * current clock, and setters can replace either. getFormatDate and getInfactDate both join the two
 * with a space through getDateString, then parse the result with the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.dravevo.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime implements Serializable {

    private String date = "";
    private String dateOrig = "";
    private String time = "";
    private String timeOrig = "";

    private DecimalFormat decimalFormat = null;

    public DateTime() {
        decimalFormat = new DecimalFormat("00");
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1. The "00" pattern pads to two digits, so
        // month index 2 and day 5 give "03" and "05".
        date = calendar.get(Calendar.YEAR) + "-" + decimalFormat.format(calendar.get(Calendar.MONTH) + 1) + "-" + decimalFormat.format(calendar.get(Calendar.DAY_OF_MONTH));
        // The hour is not padded, so the time is written as "9:05:07". Parsing with HH still
        // accepts the one-digit hour.
        time = calendar.getTime().getHours() + ":" + decimalFormat.format(calendar.getTime().getMinutes()) + ":" + decimalFormat.format(calendar.getTime().getSeconds());
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateOrig() {
        return dateOrig;
    }

    public void setDateOrig(String dateOrig) {
        this.dateOrig = dateOrig;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimeOrig() {
        return timeOrig;
    }

    public void setTimeOrig(String timeOrig) {
        this.timeOrig = timeOrig;
    }

    public long getFormatDate() {
        try {
            // The guard passes if either string is non-empty. An empty or unparsable half then
            // throws ParseException, which is caught, so the method returns 0.
            if (!TextUtils.isEmpty(getDate()) || !TextUtils.isEmpty(getTime())) {
                String recognitionTime = getDateString();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return df.parse(recognitionTime).getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public Date getInfactDate() {
        Date date = new Date();
        // Starts from the current time and keeps it when both strings are empty or when parsing
        // fails.
        if (!TextUtils.isEmpty(getDate()) || !TextUtils.isEmpty(getTime())) {
            String recognitionTime = getDateString();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = df.parse(recognitionTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public String getDateString() {
        return getDate() + " " + getTime();
    }
}
