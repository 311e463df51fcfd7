/*
 * Supplies the current time, date formatting and month arithmetic.
 */
package com.solrovel.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SysTools {
    // 当前时间，按文本排序即按时间排序
    public static String getSysDate() {
        // HH is the 24-hour clock. A 12-hour pattern would break the text ordering.
        return formatString(GetNowDate(), "yyyy-MM-dd HH:mm:ss");
    }

    public static Date GetNowDate() {
        return new Date();
    }

    public static String formatString(Date date, String pattern) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The fixed
        // locale keeps the output the same on every device.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static Date AddMonth(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar clamps the day when the target month is shorter, e.g. the 31st plus one month
        // lands on the 30th of a 30-day month.
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }
}
