/*
 * Turns a server timestamp into a Chinese "time ago" text. It parses the timestamp, subtracts it
 * from the current clock, and returns the text for the first range the gap falls into.
 */
package com.calmelor.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a "yyyy-MM-dd HH:mm:ss" time into how long ago it was, e.g. "5分钟前" or "昨天".
 */
public class RelativeDateFormat {

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;
    /**
     * A month counts as 30 days and a year as 12 such months, that is 360 days, so the longer
     * results are approximate.
     */
    private static final long ONE_MONTH = 30 * ONE_DAY;
    private static final long ONE_YEAR = 12 * ONE_MONTH;

    /**
     * A value that does not parse is returned unchanged.
     */
    public static String format(String createdAt) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(createdAt);
        } catch (ParseException e) {
            return createdAt;
        }

        // The parse uses the device time zone. Example: a gap of 150 minutes is under a day and
        // gives 150 / 60 = 2, so "2小时前"; a gap of 45 days gives "1个月前". A time in the future makes
        // delta negative, which gives "刚刚".
        long delta = System.currentTimeMillis() - date.getTime();
        if (delta < ONE_MINUTE) {
            return "刚刚";
        } else if (delta < ONE_HOUR) {
            return delta / ONE_MINUTE + "分钟前";
        } else if (delta < ONE_DAY) {
            return delta / ONE_HOUR + "小时前";
        } else if (delta < 2 * ONE_DAY) {
            return "昨天";
        } else if (delta < ONE_MONTH) {
            return delta / ONE_DAY + "天前";
        } else if (delta < ONE_YEAR) {
            return delta / ONE_MONTH + "个月前";
        } else {
            return delta / ONE_YEAR + "年前";
        }
    }
}
