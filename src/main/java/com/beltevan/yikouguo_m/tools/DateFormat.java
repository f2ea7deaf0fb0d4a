package com.beltevan.yikouguo_m.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateFormat {

	/**
	 * Formats a time in milliseconds (despite the name) with the given pattern, e.g.
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String getDateForSeconds(long millis, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(millis));
	}

	/**
	 * 星期几：0 = 星期日 … 6 = 星期六
	 */
	public static int getWeekofDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
