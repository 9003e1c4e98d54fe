package com.android.longzhiye.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具，服务器时间为 Unix 秒
 */
public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Unix 秒转为 yyyy-MM-dd HH:mm:ss，空值或非数字返回 ""
	 */
	public static String getStrTime(String seconds) {
		return format(seconds, PATTERN);
	}

	/**
	 * Unix 秒转为 MM-dd
	 */
	public static String getStrTimemonth(String seconds) {
		return format(seconds, "MM-dd");
	}

	private static String format(String seconds, String pattern) {
		try {
			long ms = Long.parseLong(seconds.trim()) * 1000L;
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * 友好时间：刚刚、N分钟前、N小时前、昨天、前天、N天前，更早的显示日期
	 */
	public static String friendlyTime(String time) {
		Date date;
		try {
			date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return "";
		} catch (RuntimeException e) {
			return "";
		}
		long diff = System.currentTimeMillis() - date.getTime();
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (date.getTime() >= today.getTimeInMillis()) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		long days = (today.getTimeInMillis() - date.getTime()) / (24 * 60 * 60 * 1000L) + 1;
		if (days == 1) {
			return "昨天";
		}
		if (days == 2) {
			return "前天";
		}
		if (days <= 10) {
			return days + "天前";
		}
		return time.substring(0, 10);
	}
}
