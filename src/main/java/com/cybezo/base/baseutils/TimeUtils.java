package com.cybezo.base.baseutils;

import android.content.res.Resources;

import com.cybezo.base.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the lists show them.
 */
public class TimeUtils {

    /**
     * A server time (seconds) as a list shows it: the time of day for today, "昨天" and the time for
     * yesterday, the date for older times.
     */
    public static String formatTime(Resources resources, long seconds) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(seconds * 1000L);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (!time.before(day))
            return format("HH:mm", seconds * 1000L);
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (!time.before(day))
            return resources.getString(R.string.time_yesterday, format("HH:mm", seconds * 1000L));
        return formatDate(seconds * 1000L);
    }

    /**
     * A time in milliseconds as date and time of day.
     */
    public static String formatTime(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /**
     * A time in milliseconds as its date.
     */
    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
