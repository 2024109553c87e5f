/*
 * Implements the axis type with java.util.Date as data, alignment and index type, with every
 * Calendar taken from Calendar.getInstance and so working in the JVM default time zone. Day
 * shifting, truncation and offset lookups reuse one Calendar per thread from the calendars
 * ThreadLocal, while create, indexToInt and dataToInt build a fresh Calendar on each call. Index
 * values are times on 1 January 1970 built by fromHms and reduced to minutes of day by indexToInt;
 * data values can be packed into one int by dataToInt.
 */
package app.axis;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public class DateAxisType extends AxisType<Date, Date, Date> {

    /**
     * The constructor is private, so callers share this one instance.
     */
    @NonNull
    public final static AxisType<Date,Date,Date> INSTANCE = new DateAxisType();

    /**
     * Date arithmetic and comparison operations.
     */
    @NonNull
    private final static AxisType.OrderedOperations<java.util.Date> dateOperations =
            new AxisType.OrderedOperations<java.util.Date>() {

                // Works on the calling thread's Calendar; setTime overwrites whatever state the
                // previous call left, and getTime returns a new Date, so the argument itself is
                // not changed.
                private java.util.Date shift(java.util.Date date, int calendarField, int value) {
                    Objects.requireNonNull(date, "date");
                    Calendar calendar = calendars.get();
                    calendar.setTime(date);
                    calendar.add(calendarField, value);
                    return calendar.getTime();
                }

                // Moves back through the DATE field, so month and year boundaries roll over, e.g.
                // 1 March 2023 minus 1 gives 28 February 2023.
                public java.util.Date subtract(java.util.Date date, int days) {
                    return shift(date, Calendar.DATE, -days);
                }

                public java.util.Date add(java.util.Date date, int days) {
                    return shift( date, Calendar.MONTH, -days);
                }

                @Override
                public int compare(java.util.Date date1, java.util.Date date2) {
                    // Orders by millisecond instant; a null argument throws.
                    return date1.compareTo(date2);
                }
            };
    // Thread local storage for time
    private final static ThreadLocal<Calendar> calendars = new ThreadLocal<Calendar>() {
        // Each thread lazily gets its own Calendar, since Calendar is mutable and not thread-safe;
        // dateOperations reads this field only when an operation runs, so declaring it afterwards
        // does no harm.
        protected java.util.Calendar initialValue() {
            return java.util.Calendar.getInstance();
        };
    };

    private DateAxisType() { }

    /**
     * Truncate time in day.
     *
     * @param dateTime
     * @return date without time value
     */
    @Override
    public @NonNull java.util.Date truncateToDay(java.util.Date dateTime) {
        Objects.requireNonNull(dateTime, "dateTime");
        Calendar calendar = calendars.get();
        calendar.setTime(dateTime);
        // Zeroing hour, minute, second and millisecond gives local midnight, e.g. 15 March
        // 10:30:45.500 becomes 15 March 00:00:00.000.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        java.util.Date date = calendar.getTime();
        return date;
    }

    @Override
    public long toEpochSeconds(Date dateValue) {
        // Integer division truncates toward zero, dropping milliseconds; a null value throws.
        return dateValue.getTime() / 1000;
    }

    @Override
    public java.lang.Class<java.util.Date> getDataType() {
        return java.util.Date.class;
    }

    @Override
    public java.lang.Class<java.util.Date> getIndexType() {
        return java.util.Date.class;
    }

    @Override
    public int indexToInt(java.util.Date value ) {
        // Result is minutes since midnight, e.g. 10:30 gives 630; a null index gives 0, the same
        // as midnight.
        Calendar calendar = java.util.Calendar.getInstance();
        if ( value == null ) {
            return 0;
        }
        calendar.setTime(value);
        return calendar.get(java.util.Calendar.HOUR_OF_DAY) * 60 +
                calendar.get(java.util.Calendar.MINUTE);
    }

    /**
     * Calculates and int value for given time.
     * 6 bits for year start at year 2000.
     * 4 bits for month
     * 5 bits for day
     * 11 bits for minute of day
     * 6 bits for number of seconds
     *
     * If you need more than 64 years change this method.
     */
    @Override
    public int dataToInt(java.util.Date value) {
        // A null date or the epoch instant itself yields 0.
        if ( value == null || value.getTime() == 0 ) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        int year = calendar.get(Calendar.YEAR) - 2000;
        // Fields are packed high to low as year offset (6 bits, kept modulo 64 by the mask), month
        // 1 to 12 (4), day (5), minute of day (11) and second (6), 32 bits in all; e.g. 2024-03-15
        // 10:30:45 gives 24, then 387, 12399, 25393782 and finally 1625202093.
        int v =  year & 0b111111;
        v = v << 4 | calendar.get(Calendar.MONTH) + 1;
        v = v << 5 | calendar.get(Calendar.DAY_OF_MONTH);
        v = v << 11 | calendar.get(java.util.Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        v = v << 6 | calendar.get(Calendar.SECOND);
        return v;
    }

    @Override
    public java.lang.String toText(java.util.Date value) {
        return DateUtil.format(value, TimeZone.getDefault());
    }

    @Override
    public @NonNull java.util.Date create( int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, before set; the 1-based month is
        // turned into Calendar's 0-based value.
        calendar.clear();
        calendar.set( year, month - 1,dayOfMonth,hourOfDay, minute, second );
        return calendar.getTime();
    }

    /**
     * Returns offset from TimeZone.getDefault by getting offset value
     */
    @Override
    public int getOffsetMinutes(@NonNull java.util.Date value) {
        Calendar calendar = calendars.get();
        calendar.setTime(value);
        // E.g. a zone one hour ahead of UTC during daylight saving gives 3600000 plus 3600000 ms,
        // returned as 120.
        int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);       // offset in milliseconds including DST
        return offset / 1000 / 60;
    }

    @Override
    public java.util.Date fromHms(int hours, int minutes, int seconds) {
        // Index values are times of day pinned to 1 January 1970 in the default zone.
        return create(1970, 1, 1, hours, minutes, seconds);
    }

    @Override
    public @NonNull java.util.Date now() {
        return new Date();
    }

    @Override
    public int secondsBetween(@NonNull java.util.Date value1, @NonNull java.util.Date value2) {
        // Positive when value2 is later; milliseconds are truncated toward zero and the long is
        // narrowed to int.
        return Long.valueOf((value2.getTime() - value1.getTime()) / 1000).intValue();
    }

    @Override
    public @NonNull Operations<java.util.Date> getOperations() {
        // Both this and getRange return the same dateOperations object.
        return dateOperations;
    }

    @Override
    public @NonNull OrderedOperations<java.util.Date> getRange() { return dateOperations; }
}
