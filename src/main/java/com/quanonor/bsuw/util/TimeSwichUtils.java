/*
 * Formats times as strings. getTimeRange turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative
 * label. getTime and getTimeSecond format epoch seconds, and getMsecTime formats epoch
 * milliseconds, all in the device's default time zone.
 */
package com.quanonor.bsuw.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeSwichUtils {
    /**
     * A month is taken as 30 days and a year as 12 such months, or 360 days; these bounds set the
     * buckets in getTimeRange.
     */
    private final static int seconds_of_1minute = 60;
    private final static int seconds_of_30minutes = 30 * 60;
    private final static int seconds_of_1hour = 60 * 60;
    private final static int seconds_of_1day = 24 * 60 * 60;
    private final static int seconds_of_15days = seconds_of_1day * 15;
    private final static int seconds_of_30days = seconds_of_1day * 30;
    private final static int seconds_of_6months = seconds_of_30days * 6;
    private final static int seconds_of_1year = seconds_of_30days * 12;

    public static String getTimeRange(String addTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // System.currentTimeMillis()返回当前时间毫秒数
        Date curDate = new Date(System.currentTimeMillis());
        // curDate.getTime()返回此 Date 对象表示的毫秒数
        String currentTime = format.format(curDate);
        // 获得当前时间

        try {
            // The format and parse round trip drops the milliseconds from now, so both sides are
            // compared in whole seconds.
            curDate = format.parse(currentTime);
            // 当前时间 Date类型
            Date addDate = format.parse(addTime);
            // 添加的时间 类型
            int secondsBetween = (int) ((curDate.getTime() - addDate.getTime()) / 1000);
            // Buckets are checked in order. For example, 5400 s fails the minute, 30-minute and
            // hour tests and gives 5400/3600 = 1 hour, and 20 days gives the fixed half-month
            // label. A future time gives a negative count and lands in the first bucket.
            if (secondsBetween < seconds_of_1minute) {
                return "刚刚";
            }
            if (secondsBetween < seconds_of_30minutes) {
                secondsBetween /= seconds_of_1minute;
                return secondsBetween + "分钟前";
            }
            if (secondsBetween < seconds_of_1hour) {
                return "半小时前";
            }
            if (secondsBetween < seconds_of_1day) {
                secondsBetween /= seconds_of_1hour;
                return secondsBetween + "小时前";
            }
            if (secondsBetween < seconds_of_15days) {
                secondsBetween /= seconds_of_1day;
                return secondsBetween + "天前";
            }
            if (secondsBetween < seconds_of_30days) {
                return "半个月前";
            }
            if (secondsBetween < seconds_of_6months) {
                secondsBetween /= seconds_of_30days;
                return secondsBetween + "月前";
            }
            if (secondsBetween < seconds_of_1year) {
                return "半年前";
            }
            if (secondsBetween >= seconds_of_1year) {
                secondsBetween /= seconds_of_1year;
                return secondsBetween + "年前";
            }
        } catch (ParseException e) {
            // An unparseable addTime is logged, and the method then returns an empty string.
            e.printStackTrace();
        }
        return "";

    }


    public static String getTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // time is in seconds since the epoch, so it is scaled to milliseconds; for example, 86400
        // gives 1970-01-02 in a UTC zone.
        String d = format.format(time * 1000);
        return d;
    }

    public static String getTimeSecond(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String d = format.format(time * 1000);
        return d;
    }

    /**
     * 毫秒转时间
     */
    public static String getMsecTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String t = format.format(date);
        return t;
    }
}
