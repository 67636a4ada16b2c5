// Stand-in for the RongCloud IM kit's time formatting (io.rong.imkit.utils.TimeUtils): a message
// time as the lists show it ("HH:mm" today, "昨天 HH:mm" yesterday, else the date).
package io.rong.imkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String formatData(long timeMillis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Date date = new Date(timeMillis);
        if (!time.before(day)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (!time.before(day)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }
}
