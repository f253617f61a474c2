/*
 * Static date helpers that convert between Date, epoch milliseconds and pattern strings, building
 * a fresh SimpleDateFormat in the default locale on every call. They also choose a short or long
 * time label by comparing calendar days, and turn an elapsed time into a relative "N units ago"
 * string. format(Date) measures the gap from the current clock and divides it through the to*
 * chain, where each step divides the result of the previous one, so every count is truncated to a
 * whole number.
 */
package com.talmetra.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class DateUtil {

    /**
     * Millisecond spans; ONE_DAY evaluates to 86,400,000, which fits in int arithmetic before it
     * is widened to long.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;
    public static final long ONE_HOUR = 60 * 60 * 1000;
    public static final long ONE_MINUTE = 60 * 1000;
    public static final long ONE_WEEK = 7 * ONE_DAY;
    /**
     * Unit suffixes that format(Date) appends after the computed count.
     */
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_SECOND_AGO = "秒前";


    private static final String ONE_YEAR_AGO = "年前";


    /**
     * Parses with the pattern "yyyy-MM-dd HH:mm:ss" and returns epoch milliseconds. An unparseable
     * string makes getDateFromString return null, so getTime() then throws a NullPointerException.
     */
    public static long getDateTimeFromatString(String dateString) {
        return getDateFromString(dateString, "yyyy-MM-dd HH:mm:ss").getTime();
    }

    /**
     * A null or empty format falls back to "yyyy-MM-dd HH:mm:ss". A new SimpleDateFormat is built
     * on every call, so no formatter instance is shared between threads.
     */
    public static String getDateFromatString(Date date, String format) {
        if (StringUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        return new SimpleDateFormat(format, Locale.getDefault())
                .format(date);
    }

    /**
     * Behaves like the Date overload but first wraps the epoch-millisecond value in a Date.
     */
    public static String getDateFromatString(long date, String format) {
        Date d = new Date(date);
        if (StringUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        return new SimpleDateFormat(format, Locale.getDefault())
                .format(d);
    }

    /**
     * 把一个字符串装换为一个Date,失败则返回null
     *
     * @param date
     * @param format
     * @return Date
     */
    public static Date getDateFromString(String date, String format) {
        // parse can succeed when only the leading part of the string matches the pattern; a
        // ParseException prints its stack trace and the method returns null.
        SimpleDateFormat sf = new SimpleDateFormat(format, Locale.getDefault());
        Date d;
        try {
            d = sf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            d = null;
        }
        return d;
    }

    /**
     * Truncates both now and dateTime to local midnight by formatting them as yyyy-MM-dd and
     * parsing that back, then compares the two day starts. Only an earlier calendar day gets
     * month-day plus time, so a value from yesterday at 21:05 shows month-day then 21:05. Today
     * and any later day show only hours and minutes, such as 09:30.
     */
    public static String getDateFromatStringCompareToday(long dateTime) {
        Date date = new Date();
        long currentDay = getDateFromString(getDateFromatString(date.getTime(), "yyyy-MM-dd"), "yyyy-MM-dd").getTime();
        long compareDay = getDateFromString(getDateFromatString(dateTime, "yyyy-MM-dd"), "yyyy-MM-dd").getTime();
        if (currentDay > compareDay) {
            return getDateFromatString(dateTime, "MM-dd HH:mm");
        } else {
            return getDateFromatString(dateTime, "HH:mm");
        }
    }

    /**
     * <p>
     * 将日期格式化成友好的字符串：几秒前、几分钟前、几小时前、几天前、几月前、几年前
     * </p>
     *
     * @param seconds
     */

    public static String format(long seconds) {
        // Input is epoch seconds; multiplying by 1000 gives the milliseconds that Date expects.
        return DateUtil.format(new Date(seconds * 1000));
    }


    public static String format(Date date) {
        String ago;
        // Positive when date lies in the past. A future date gives a negative delta, which lands
        // in the first branch and shows as 1 second because any count at or below zero is raised
        // to 1.
        long delta = new Date().getTime() - date.getTime();
        if (delta < 1L * ONE_MINUTE) {
            long seconds = toSeconds(delta);
            ago = (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        } else if (delta < 60L * ONE_MINUTE) {
            long minutes = toMinutes(delta);
            ago = (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        } else if (delta < 24L * ONE_HOUR) {
            long hours = toHours(delta);
            ago = (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        } else if (delta < 48L * ONE_HOUR) {
            ago = "1天前";
        } else if (delta < 30L * ONE_DAY) {
            long days = toDays(delta);
            ago = (days <= 0 ? 1 : days) + ONE_DAY_AGO;
        } else if (delta < 336L * ONE_DAY) {
            long months = toMonths(delta);
            ago = (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
        } else {
            long years = toYears(delta);
            ago = (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
        }
        return ago;
    }

    /**
     * Truncation compounds down the chain: 119,999 ms gives 119 s, and toMinutes then gives 1.
     */
    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toDays(date) / 365L;
    }

    /**
     * Pads minutes and seconds below 10 with a zero, so 125 gives 02:05; minutes of 100 or more
     * print in full, so 6000 gives 100:00.
     */
    public static String formatMinuteAndSecond(int seconds) {
        int minute = seconds / 60;
        int second = seconds % 60;
        return (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
    }
    /**
     * The minute part is left out below one minute and seconds are always padded to two digits, so
     * 65 gives 1分05秒 and 5 gives 05秒.
     */
    public static String formatMinuteAndSecondChinese(int seconds) {
        int minute = seconds / 60;
        int second = seconds % 60;
        String sminute = "";
        if(minute>0) {
            sminute = minute+"分";
        }else {
            sminute = "";
        }
        return sminute + (second < 10 ? "0" + second : second)+"秒";
    }
}
