/*
 * Formats the current time in UTC as "yyyy-MM-dd HH:mm:ss", for example "2027-05-17 21:45:00",
 * with US-locale digits.
 */
package com.app.slh.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateConverter {
	public static String getCurrentUTCDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
