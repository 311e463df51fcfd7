package com.solrovel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

import com.solrovel.R;

/**
 * 发布时间的显示: "yyyy-MM-dd HH:mm:ss" becomes "N天前", "N小时前", "N分钟前" or "刚刚".
 */
public class DateFormatUtils {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Text that is not a time in PATTERN is returned as it is (null as "").
	 */
	public static String getFormatString(Context context, String time) {
		if (time == null) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return time;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		long days = diff / (1000 * 60 * 60 * 24);
		if (days > 0) {
			return days + context.getString(R.string.before_day);
		}
		long hours = diff / (1000 * 60 * 60);
		if (hours > 0) {
			return hours + context.getString(R.string.before_hour);
		}
		long minutes = diff / (1000 * 60);
		if (minutes > 0) {
			return minutes + context.getString(R.string.before_minute);
		}
		return context.getString(R.string.just_now);
	}
}
