/*
 * Converts time strings to epoch milliseconds and turns a millisecond time into relative Chinese
 * text.
 */
package com.garrador.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 按 pattern 解析时间字符串，返回毫秒；为空或无法解析时返回 0
     */
    public static long stringToLong(String time, String pattern) {
        if (time == null) {
            return 0;
        }
        try {
            // Each call builds its own SimpleDateFormat, which is not safe to share across
            // threads; parsing uses the default time zone.
            Date date = new SimpleDateFormat(pattern).parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 相对时间文字："刚刚"、"n分钟前"、"n小时前"、"n天前"，更早的显示日期
     *
     * @param time 毫秒
     */
    public static String getStandardDate(long time) {
        long diff = System.currentTimeMillis() - time;
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        // E.g. a diff of 150000 ms is 2 minutes and gives "2分钟前"; a future time gives a negative
        // diff and lands here as "刚刚".
        if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            return diff / minute + "分钟前";
        } else if (diff < day) {
            return diff / hour + "小时前";
        } else if (diff < 30 * day) {
            return diff / day + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
