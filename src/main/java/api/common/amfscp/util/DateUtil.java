/*
 * Gives the local-time bounds of the day that holds a date: setDate moves it to 00:00:00.000 and
 * setEndDate to 23:59:59.999, so an inclusive range check covers whole days.
 */
package api.common.amfscp.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static Calendar setDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public static Calendar setEndDate(Date date) {
		Calendar calendar = setDate(date);
		calendar.add(Calendar.DATE, 1);
		calendar.add(Calendar.MILLISECOND, -1);
		return calendar;
	}

}
