package com.talvanix.config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * time is in seconds (callers pass System.currentTimeMillis() / 1000); type is always 0 and not used.
     * Gives "刚刚", "N分钟前", "N小时前", "N天前", or the date after 30 days.
     */
    public static String getTimeDiff(long time, int type) {
        // A time in the future gives a negative diff and shows "刚刚".
        long diff = System.currentTimeMillis() / 1000 - time;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 86400) {
            return diff / 3600 + "小时前";
        } else if (diff < 30 * 86400) {
            return diff / 86400 + "天前";
        }
        // Older than 30 days shows a yyyy-MM-dd date in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time * 1000));
    }
}
