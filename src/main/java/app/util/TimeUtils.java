/*
 * Time constants plus formatting and calendar helpers. formatDate, formatDateTime and
 * formatTimeOfDay take a pattern from ConfigMgr.timeFormat and pass it to formatTime, which
 * formats in the configured locale. The duration formatters split a millisecond count
 * arithmetically. isSameDay and adjustToDayEdge work in the default time zone.
 */
package app.util;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    public static final long HOUR = 60 * 60 * 1000;
    /**
     * YEAR and MONTH are fixed at 360 and 30 days. Because HOUR is a long, each product is
     * computed in long arithmetic.
     */
    public static final long YEAR = 12 * 30 * 24 * HOUR;
    public static final long MONTH = 30 * 24 * HOUR;
    public static final long DAY = 24 * HOUR;
    public static final long MINUTE = 60 * 1000;
    public static final long SECOND = 1000;
    public static final int CONNECT_TIMEOUT_ONE_MINUTE = 60;
    public static final String DATE_FORMAT = "yyyy/MM/dd";
    public static final String DATE_FORMAT_WITH_CHINESE = "yyyy\u5e74MM\u6708dd\u65e5";

    /**
     * With local false the zone is set to GMT+0; otherwise the formatter keeps the default zone.
     * The long is formatted as epoch milliseconds.
     */
    public static String formatTime(long time, String format, boolean local) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, DalterexSDK.configMgr.appInfo.curLocale);
        if (!local) {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        }
        return sdf.format(time);
    }

    public static String formatDate(long time, boolean local) {
        return formatTime(time, ConfigMgr.timeFormat.date, local);
    }

    public static String formatDateTime(long time, boolean local) {
        String format;
        // The locale is compared by its full string form, so only ru_RU gets fullRu and a plain ru
        // locale uses full.
        if ("ru_RU".equals(ConfigMgr.appInfo.curLocale.toString())) {
            format = ConfigMgr.timeFormat.fullRu;
        } else {
            format = ConfigMgr.timeFormat.full;
        }
        return formatTime(time, format, local);
    }

    public static String formatTimeOfDay(long time, boolean local) {
        return formatTime(time, ConfigMgr.timeFormat.time, local);
    }


    /**
     * Seconds are not wrapped at 60, and milliseconds are cut to hundredths: 65432 gives "65.43".
     */
    public static String formatSecondsCenti(long milliSeconds) {
        int seconds = (int) (milliSeconds / 1000);
        return String.format("%02d", seconds) + "." + String.format("%02d", (int) (milliSeconds % 1000 / 10));
    }

    /**
     * Days get a "/" suffix only when non-zero, and hours, minutes and seconds are padded to two
     * digits: 90061000 ms is 1 day 1:01:01 and gives "1/01:01:01".
     */
    public static String formatDurationFull(long milliSeconds) {
        String prefix = "";
        String d, h, m, s;
        String str1;

        long dd = 1000 * 60 * 60 * 24;

        long s_day = milliSeconds / dd;

        long s_hour = (milliSeconds - s_day * dd) / (1000 * 60 * 60);

        long s_min = (milliSeconds - s_day * dd - s_hour * (1000 * 60 * 60)) / (1000 * 60);

        long s_s = (milliSeconds - s_day * dd - s_hour * (1000 * 60 * 60) - s_min * (1000 * 60)) / (1000);

        if (s_day <= 0) {
            d = "";
        } else {
            d = s_day + "/";
        }

        if (s_hour < 10) {
            h = "0" + s_hour;
        } else {
            h = prefix + s_hour;
        }
        if (s_min < 10) {
            m = "0" + s_min;
        } else {
            m = prefix + s_min;
        }
        if (s_s < 10) {
            s = "0" + s_s;
        } else {
            s = prefix + s_s;
        }

        str1 = d + h + ":" + m + ":" + s;

        return str1;
    }

    /**
     * Uses the same split as formatDurationFull, joined with apostrophes. The day part and a space
     * always lead, and hours appear only when non-zero: 3725000 gives " 01'02'05''" and 125000
     * gives " 02'05''".
     */
    public static String formatDurationShort(long milliSeconds) {
        String prefix = "";
        String d, h, m, s;
        String str1;

        long dd = 1000 * 60 * 60 * 24;

        long s_day = milliSeconds / dd;

        long s_hour = (milliSeconds - s_day * dd) / (1000 * 60 * 60);

        long s_min = (milliSeconds - s_day * dd - s_hour * (1000 * 60 * 60)) / (1000 * 60);

        long s_s = (milliSeconds - s_day * dd - s_hour * (1000 * 60 * 60) - s_min * (1000 * 60)) / (1000);

        if (s_day <= 0) {
            d = "";
        } else {
            d = s_day + "";
        }

        if (s_hour > 0) {
            if (s_hour < 10) {
                h = "0" + s_hour;
            } else {
                h = prefix + s_hour;
            }
        } else {
            h = "";
        }
        if (s_min < 10) {
            m = "0" + s_min;
        } else {
            m = prefix + s_min;
        }
        if (s_s < 10) {
            s = "0" + s_s;
        } else {
            s = prefix + s_s;
        }

        str1 = d + " " + ((h.length() > 0) ? h + "'" : "") + m + "'" + s + "''";

        return str1;
    }

    /**
     * Whole days and hours are removed before minutes are taken, so 3725000 ms gives "02:05" and
     * the hour is lost.
     */
    public static String formatMinutesSeconds(long mills) {
        int dd = 1000 * 60 * 60 * 24;

        long s_day = mills - (mills / dd * dd);

        long s_hour = s_day - (s_day / (1000 * 60 * 60) * (1000 * 60 * 60));

        long s_min = s_hour / (1000 * 60);

        long s_s = (s_hour - (s_min * (1000 * 60))) / (1000);

        String min = s_min < 10 ? "0" + s_min : s_min + "";
        String sec = s_s < 10 ? "0" + s_s : s_s + "";
        return min + ":" + sec;
    }

    /**
     * Compares calendar dates in the default zone against today shifted by daySub days, so daySub
     * 0 tests today and -1 tests yesterday.
     */
    public static boolean isSameDay(long dayDate, int daySub) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String day1 = df.format(dayDate);
        String day2 = df.format(System.currentTimeMillis() + daySub * 24 * (60 * 60 * 1000L));
        if (day1.equals(day2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-positive durations return at once; an interrupt ends the sleep early without being
     * reported.
     */
    public static void sleepQuietly(long timeMillis) {
        if (timeMillis <= 0) {
            return;
        }
        try {
            Thread.sleep(timeMillis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Subtracts the hour, minute and second of the day from the time. Edge 1 then adds 23:59:59; 0
     * or any other edge returns the start of the day.
     */
    public static Date adjustToDayEdge(Date startTime, int edge) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        long timeInDay = hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000;
        long dayMill = calendar.getTimeInMillis() - timeInDay;
        calendar.setTimeInMillis(dayMill);
        if (edge == 0) {
            return calendar.getTime();
        } else if (edge == 1) {
            dayMill += 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000;
            calendar.setTimeInMillis(dayMill);
            return calendar.getTime();
        }
        return calendar.getTime();
    }
}
