/*
 * Converts between epoch times and date text: one helper formats a count of seconds as a
 * year-month-day string in the default time zone, and the other parses a fourteen-digit timestamp
 * string into epoch milliseconds.
 */
package com.galsarix.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static String timeToYearMouthDay(long time) {

        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日");
        // The input is in seconds, so it is scaled to the milliseconds that Date expects; for
        // example, 1 becomes 1000 ms.
        String times = sdr.format(new Date(time * 1000L));
        return times;
    }

    /**
     * 将一个时间格式的String 转换成毫秒值(13位)
     *
     * @param time
     * @return 毫秒时间
     */
    public static long timeToMillisecond(String time) {
        // This stays -1 when the text does not match yyyyMMddHHmmss, so -1 is the failure result.
        long msTime = -1;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        try {
            msTime = simpleDateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return msTime;
    }
}
