/*
 * Date helpers for the rule filters. They format and parse yyyy-MM-dd, read the month of a date,
 * and move a date to the first or last millisecond of its day in the JVM default time zone.
 */
package kd.taxc.bdtaxr.common.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.exception.KDBizException;

public class DateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * yyyy-MM-dd，null 得 null
     */
    public static String format(Date date) {
        // A new SimpleDateFormat is made on each call, because SimpleDateFormat instances are not
        // thread-safe.
        return date == null ? null : new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    /**
     * 解析 yyyy-MM-dd（其后的时间部分忽略），空串得 null
     */
    public static Date stringToDate2(String str) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        try {
            // Parsing is lenient by default, so 2024-02-30 rolls over to 2024-03-01 instead of
            // failing. The exception message quotes the untrimmed input.
            return new SimpleDateFormat(DATE_PATTERN).parse(str.trim());
        } catch (ParseException e) {
            throw new KDBizException("日期格式错误：" + str);
        }
    }

    /**
     * 1 到 12
     */
    public static int getMonthOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from 0, so a March date gives 2 + 1 = 3. A null date fails inside
        // setTime.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 当天 00:00:00.000
     */
    public static Date getDayFirst(Date date) {
        return atTime(date, 0, 0, 0, 0);
    }

    /**
     * 当天 23:59:59.999
     */
    public static Date getDayLast(Date date) {
        return atTime(date, 23, 59, 59, 999);
    }

    /**
     * Keeps the calendar day of date and replaces only the time fields. The 23:59:59.999 end of
     * day then works as an inclusive bound in <= filters.
     */
    private static Date atTime(Date date, int hour, int minute, int second, int millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }
}
