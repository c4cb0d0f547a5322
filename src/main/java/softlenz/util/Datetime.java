package softlenz.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Every format, parse and calendar step uses the calling thread's time zone, set by
 * setThreadTimezone (default: the JVM's).
 */
public class Datetime {

	private static final ThreadLocal<TimeZone> timezone = new ThreadLocal<>();

	public static void setThreadTimezone(TimeZone tz) {
		timezone.set(tz);
	}

	private static TimeZone getThreadTimezone() {
		TimeZone tz = timezone.get();
		return tz == null ? TimeZone.getDefault() : tz;
	}

	private static String format(Date d, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(getThreadTimezone());
		return f.format(d);
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss"; null when the text is not such a date.
	 */
	public static Date parse_YYYY_MM_DD_HH_MM_SS(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(getThreadTimezone());
		try {
			return f.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String toStr_YYYY_MM_DD(Date d) {
		return format(d, "yyyy-MM-dd");
	}

	public static String toStr_YYYY_MM(Date d) {
		return format(d, "yyyy-MM");
	}

	public static String toStr_YYYY_MM_DD_HH_MM_SS(Date d) {
		return d == null ? "" : format(d, "yyyy-MM-dd HH:mm:ss");
	}

	public static String toStr_HH_MM_SS(Date d) {
		return format(d, "HH:mm:ss");
	}

	public static String toStr_HH_MM(Date d) {
		return format(d, "HH:mm");
	}

	public static String nowYYYY_MM_DD_HH_MM_SS() {
		return toStr_YYYY_MM_DD_HH_MM_SS(new Date());
	}

	public static String nowHH_MM_SS() {
		return toStr_HH_MM_SS(new Date());
	}

	private static Calendar calendar(Date d) {
		Calendar c = Calendar.getInstance(getThreadTimezone());
		c.setTime(d);
		return c;
	}

	private static Date startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date sumDays(Date d, int days) {
		Calendar c = calendar(d);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	public static Date minutesFromNow(int minutes) {
		return new Date(System.currentTimeMillis() + minutes * 60 * 1000L);
	}

	/**
	 * Midnight of the first day of d's month.
	 */
	public static Date firstDayOfMonth(Date d) {
		Calendar c = calendar(d);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return startOfDay(c);
	}

	/**
	 * Midnight of the last day of d's month.
	 */
	public static Date lastDayOfMonth(Date d) {
		Calendar c = calendar(d);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return startOfDay(c);
	}

	/**
	 * Midnight of the first day of the month before d's.
	 */
	public static Date firstDayOfLastMonth(Date d) {
		Calendar c = calendar(firstDayOfMonth(d));
		c.add(Calendar.MONTH, -1);
		return c.getTime();
	}

	/**
	 * The seconds from d to now.
	 */
	public static long secondsUntilNow(Date d) {
		return (System.currentTimeMillis() - d.getTime()) / 1000;
	}

	public static long untilNowInSecond(Date d) {
		return secondsUntilNow(d);
	}
}
