package app.axis;

import org.apache.commons.lang3.time.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers in the default time zone. A day runs from 00:00:00.000 to the next day's start.
 */
public final class DateUtil {

	private static final long DAY_MS = DateUtils.MILLIS_PER_DAY;

	private DateUtil() {
	}

	/** Start (00:00) of the date's day. */
	public static Date startOfDay(Date date) {
		return DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
	}

	/** Drops the milliseconds of a measurement time. */
	public static Date normalizeTime(Date date) {
		return DateUtils.truncate(date, Calendar.SECOND);
	}

	public static Date addDays(Date date, int days) {
		return DateUtils.addDays(date, days);
	}

	public static Date addMinutes(Date date, int minutes) {
		return DateUtils.addMinutes(date, minutes);
	}

	public static Date addSeconds(Date date, int seconds) {
		return DateUtils.addSeconds(date, seconds);
	}

	public static Date addOffset(Date date, int millis) {
		return DateUtils.addMilliseconds(date, millis);
	}

	/** Start of the date's day in the zone that is offsetMillis ahead of UTC. */
	public static Date getRangeStart(Date date, int offsetMillis) {
		long local = date.getTime() + offsetMillis;
		return new Date(Math.floorDiv(local, DAY_MS) * DAY_MS - offsetMillis);
	}

	/** Last millisecond of the date's day in the zone that is offsetMillis ahead of UTC. */
	public static Date getRangeEnd(Date date, int offsetMillis) {
		return new Date(getRangeStart(date, offsetMillis).getTime() + DAY_MS - 1);
	}

	/** The start of every day from the day of from to the day of until, both included. */
	public static List<Date> getDatesBetween(Date from, Date until) {
		List<Date> dates = new ArrayList<>();
		Date last = startOfDay(until);
		for (Date d = startOfDay(from); !d.after(last); d = addDays(d, 1)) {
			dates.add(d);
		}
		return dates;
	}

	/** Minutes since the start of the date's day, 0..1439. */
	public static int toMinutesOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** Today at the given minute of the day; the inverse of toMinutesOfDay. */
	public static Date toDate(int minutesOfDay) {
		return addMinutes(startOfDay(new Date()), minutesOfDay);
	}

	/** The same instant; Date holds UTC milliseconds, so formatting in UTC is left to the caller. */
	public static Date toUtc(Date date) {
		return new Date(date.getTime());
	}

	/** Format of dates stored as text; keeps milliseconds and zone, so parse gives the same instant. */
	public static DateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);
	}

	public static String format(Date date, TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		format.setTimeZone(timeZone);
		return format.format(date);
	}

	public static String formatTimestamp(Date date) {
		return format(date, TimeZone.getDefault());
	}

	public static String formatTimeShort(Date date) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
	}
}
