package com.belvarel.medical.utils;

import android.content.Context;

import com.belvarel.medical.R;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Says how long ago a time was, relative to the "now" it is made with: "just now", "5 minutes
 * ago", "3 hours ago", "yesterday", "4 days ago", then the plain date.
 */
public class FuzzyDateFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final int DAYS_SHOWN = 7;

    private final Calendar mNow;
    private final Context mContext;

    public FuzzyDateFormatter(Calendar now, Context context) {
        mNow = now;
        mContext = context;
    }

    public String timeAgo(Calendar then) {
        long diff = mNow.getTimeInMillis() - then.getTimeInMillis();
        if (diff < MINUTE) {
            return mContext.getString(R.string.just_now);
        }
        if (diff < HOUR) {
            return mContext.getString(R.string.minutes_ago, diff / MINUTE);
        }
        int days = calendarDaysBetween(then, mNow);
        if (days == 0) {
            return mContext.getString(R.string.hours_ago, diff / HOUR);
        }
        if (days == 1) {
            return mContext.getString(R.string.yesterday);
        }
        if (days < DAYS_SHOWN) {
            return mContext.getString(R.string.days_ago, days);
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(then.getTime());
    }

    /** Number of midnights between the two times, each taken in its own calendar's zone. */
    private static int calendarDaysBetween(Calendar from, Calendar to) {
        Calendar a = startOfDay(from);
        Calendar b = startOfDay(to);
        int days = 0;
        while (a.before(b)) {
            a.add(Calendar.DAY_OF_MONTH, 1);
            days++;
            if (days > DAYS_SHOWN) {
                break;
            }
        }
        return days;
    }

    private static Calendar startOfDay(Calendar cal) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        return day;
    }
}
