/*
 * Formats Unix timestamps given in seconds, not milliseconds, as Chinese display strings: relative
 * ages, month-day and time stamps, year-month, day numbers and weekdays. Every Date is built by
 * multiplying seconds by 1000, and each call creates its own SimpleDateFormat in the device's
 * default time zone.
 */
package com.lanvavio.android.baselib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public static String converTime(long dt) {
        long now = System.currentTimeMillis() / 1000;
        long gapTime = now - dt;
        String timeConver = "";
        // Comparisons are strict. A gap of 7200 s gives 7200/3600 = "2小时前", while exactly 86400 s
        // still reads "24小时前". Gaps of 60 s or less, including future times, give "刚刚".
        if (gapTime > 86400) {
            timeConver = gapTime / 86400 + "天前";
        } else if (gapTime > 3600) {
            timeConver = gapTime / 3600 + "小时前";
        } else if (gapTime > 60) {
            timeConver = gapTime / 60 + "分钟前";
        } else {
            timeConver = "刚刚";
        }
        return timeConver;

    }

    public static boolean converForecastTime(String str) {
        // Throws NumberFormatException for non-numeric text. Returns true only when the time is
        // more than 1800 s (30 minutes) ahead.
        long ForecastTime = Long.valueOf(str);
        long now = System.currentTimeMillis() / 1000;
        if (ForecastTime - now > 30 * 60) {
            return true;
        }
        return false;
    }

    public static Date getDateFromStamp(long dt) {
        return new Date(dt * 1000);
    }

    public static String getForecastTime(String dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        Date date = new Date(Long.valueOf(dt) * 1000);
        return sdf.format(date);
    }

    public static String getMsgTime(long dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        Date date = new Date(dt * 1000);
        return sdf.format(date);
    }

    public static String getStandardTime(long dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        Date date = new Date(dt * 1000);
        return sdf.format(date);
    }

    public static String getLoginTime(String str) {
        String lastLoginTime = "";

        // The pattern ends in a literal ".0", so input must look like "yyyy-MM-dd HH:mm:ss.0".
        // Anything unparseable yields the fallback text instead of a relative age.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" + "."
                + "0");
        try {
            long dtTap = sdf.parse(str).getTime();
            // parse gives milliseconds, which are divided back to seconds for converTime.
            String time = converTime(dtTap / 1000);
            lastLoginTime = "上次登陆：" + time;
        } catch (ParseException e) {
            e.printStackTrace();
            lastLoginTime = "这家伙很懒。";
        }
        return lastLoginTime;
    }

    /**
     * 获取某一天的年份和月份
     */

    public static String getYearAndMouthOfDate(long dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date date = new Date(dt * 1000);
        return sdf.format(date);
    }

    public static String getDayOfDate(long dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("d");
        Date date = new Date(dt * 1000);
        return sdf.format(date);
    }

    public static String getWeekOfDate(long dt) {
        Date date = new Date(dt * 1000);
        String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
                "星期六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes weekDays 0 to
        // 6.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

}
